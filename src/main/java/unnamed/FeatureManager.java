/*
 * Builds and tears down the per-feature plugins of one connection. onConnected registers the basic
 * session and asks it for the feature map. startFeatures then fills the features map with one
 * plugin per feature that the device supports and the app knows, and starts each plugin only after
 * the device accepts its notification registration. Results go out through featureNotifier, which
 * the constructor registers with the publication registry. onDisconnected resets the map, the
 * plugins in gaiaManager and the bud generation before the next connection.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the plugins of the connected device. Once the link is up it reads the features the device
 * supports (basic feature), starts the basic plugin, then makes a plugin for each supported feature
 * the app knows, asks the device for the notifications of that feature and starts the plugin when
 * the device accepts. When the link goes down every plugin stops.
 */
public class FeatureManager {

    public final GaiaManager gaiaManager;

    public final KeyedListRegistry publicationManager;

    public final FeatureNotifier featureNotifier = new FeatureNotifier();

    /**
     * Live plugins by feature, filled by startFeatures and emptied by onDisconnected, so
     * getFeature returns null for any feature not started on the current link.
     */
    public final Map<ChannelType, NotificationRegistration> features = new ConcurrentHashMap<>();

    public FeatureManager(GaiaManager gaiaManager, KeyedListRegistry publicationManager) {
        this.gaiaManager = gaiaManager;
        this.publicationManager = publicationManager;
        publicationManager.register(featureNotifier);
    }

    public BaseCommandHandler getFeature(ChannelType type) {
        return features.get(type);
    }

    /**
     * The link is up: reads the supported features.
     */
    public void onConnected() {
        GaiaDeviceSession basic = new GaiaDeviceSession(gaiaManager);
        // The basic session goes into the map before the fetch, so onDisconnected stops it even if
        // the feature list never arrives.
        features.put(ChannelType.BASIC, basic);
        gaiaManager.addPlugin(basic);
        basic.fetchFeatures(new FeaturesCallback() {
            @Override
            public void onFeatures(Map<Integer, Integer> versions) {
                startFeatures(basic, versions);
            }

            @Override
            public void onError(Reason reason) {
                featureNotifier.sendReason(reason);
            }
        });
    }

    public final void startFeatures(GaiaDeviceSession basic, Map<Integer, Integer> versions) {
        // Generation 2 when the device lists ZK_UPGRADE, else 1; onDisconnected resets it to 0,
        // and FillManager reads it to choose its report prefix.
        ConnectionStatus.budGeneration.set(versions.containsKey(ChannelType.ZK_UPGRADE.getId()) ? 2 : 1);
        Integer basicVersion = versions.get(ChannelType.BASIC.getId());
        // A device that reports no basic version is treated as version 1.
        basic.setStatus(basicVersion != null ? basicVersion : 1);
        basic.start();
        for (ChannelType type : ChannelType.values()) {
            Integer version = versions.get(type.getId());
            // BASIC is already running, and a feature missing from the map is not supported by the
            // device.
            if (type == ChannelType.BASIC || version == null) {
                continue;
            }
            NotificationRegistration plugin = create(type);
            if (plugin == null) {
                continue;
            }
            // The plugin is stored, added and announced before registration, so it stays in the
            // map even when the device later refuses its notifications.
            plugin.setStatus(version);
            features.put(type, plugin);
            gaiaManager.addPlugin(plugin);
            featureNotifier.sendStateValue(type, version);
            basic.registerCallback(type, new RegistrationCallback() {
                @Override
                public void onSuccess() {
                    plugin.start();
                }

                @Override
                public void onFailure(Reason reason) {
                    plugin.handleRegistrationFailure(ErrorCode.NOTIFICATION_REGISTRATION_FAILED);
                    featureNotifier.sendStateReason(type, reason);
                }
            });
        }
    }

    /**
     * @return the plugin of a feature, or null for a feature the app does not use.
     */
    public final NotificationRegistration create(ChannelType type) {
        switch (type) {
            case EARBUD:
                return new EarbudPlugin(gaiaManager);
            case AUDIO_CURATION:
                return new AudioCurationPlugin(gaiaManager);
            case BATTERY:
                return new BatteryPlugin(gaiaManager);
            case UPGRADE:
                return new UpdateHandler(gaiaManager);
            case CIPHER_DISTRIBUTE:
                return new EarbudController(gaiaManager);
            case ZK_UPGRADE:
                return new ZkUpgradeHandler(gaiaManager);
            default:
                return null;
        }
    }

    /**
     * The link is down: every plugin stops.
     */
    public void onDisconnected() {
        for (NotificationRegistration plugin : features.values()) {
            plugin.stop();
        }
        features.clear();
        gaiaManager.removePlugins();
        ConnectionStatus.budGeneration.set(0);
    }
}
