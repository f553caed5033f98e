/*
 * Builds the whole GAIA client once, as static fields, and hands its parts out through getters, so
 * all callers share the same instances.
 */
package unnamed;

/**
 * The GAIA client: the one entry to its parts, made when the class is first used.
 * <ul>
 * <li>the publication manager, where publishers register and subscribers subscribe;</li>
 * <li>the request manager, which runs the requests (device information, battery, upgrade ...);</li>
 * <li>the task manager, its threads;</li>
 * <li>the QTIL manager, the plugins of the connected device (the CIPHER_DISTRIBUTE plugin is
 * getEarbudController());</li>
 * <li>the link: ProtocolManager frames the packets that GaiaManager routes between the plugins and
 * the RFCOMM client that DeviceAddress opens.</li>
 * </ul>
 */
public final class EventBus {

    public static final TaskManager taskManager = new TaskManager();

    public static final KeyedListRegistry publicationManager = new KeyedListRegistry();

    public static final RequestManager requestManager = new RequestManager();

    public static final ConnectionPublisher connectionPublisher = new ConnectionPublisher();

    /**
     * Static fields are initialized in text order, so each manager must come after the ones it
     * takes; moving protocolManager above publicationManager would hand it null.
     */
    public static final ProtocolManager protocolManager = new ProtocolManager(publicationManager);

    public static final GaiaManager gaiaManager = new GaiaManager(protocolManager);

    public static final FeatureProvider qtilManager = new FeatureProvider(gaiaManager, publicationManager);

    static {
        // This runs after every field above, so the connection publisher is registered in the
        // finished registry before any outside caller can reach a getter.
        publicationManager.register(connectionPublisher);
    }

    /**
     * There are no instances; everything is static.
     */
    private EventBus() {
    }

    public static KeyedListRegistry getPublicationManager() {
        return publicationManager;
    }

    public static RequestManager getRequestManager() {
        return requestManager;
    }

    public static TaskManager getTaskManager() {
        return taskManager;
    }

    public static ComponentProvider getQtilManager() {
        // The QTIL manager is handed out under its ComponentProvider type.
        return qtilManager;
    }

    public static FeatureManager getFeatureManager() {
        // Reads the featureManager field of the provider directly.
        return qtilManager.featureManager;
    }

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    public static GaiaManager getGaiaManager() {
        return gaiaManager;
    }

    public static ConnectionPublisher getConnectionPublisher() {
        return connectionPublisher;
    }
}
