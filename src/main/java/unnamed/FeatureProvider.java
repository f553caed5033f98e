/*
 * Exposes typed access to the command handlers that FeatureManager holds, one getter for each
 * ChannelType. Each getter fetches the handler registered for its channel and returns it only when
 * it has the expected interface type. A missing handler, or one of another type, yields null
 * because instanceof is false for both, so callers must check for null before use.
 */
package unnamed;

public final class FeatureProvider implements ComponentProvider {

    public final FeatureManager featureManager;

    /**
     * The FeatureManager is built once here from the shared GaiaManager and registry, and every
     * getter reads from it.
     */
    public FeatureProvider(GaiaManager gaiaManager, KeyedListRegistry config) {
        featureManager = new FeatureManager(gaiaManager, config);
    }

    @Override
    public AudioCurationPlugin getAudioCuration() {
        BaseCommandHandler feature = featureManager.getFeature(ChannelType.AUDIO_CURATION);

        if (feature instanceof AudioCurationPlugin) {
            return (AudioCurationPlugin) feature;
        }
        return null;
    }

    @Override
    public BatteryPlugin getBattery() {
        BaseCommandHandler feature = featureManager.getFeature(ChannelType.BATTERY);

        if (feature instanceof BatteryPlugin) {
            return (BatteryPlugin) feature;
        }
        return null;
    }

    @Override
    public EarbudController getEarbudController() {
        // The earbud controller is looked up under CIPHER_DISTRIBUTE. EARBUD backs
        // getEarbud instead.
        BaseCommandHandler feature = featureManager.getFeature(ChannelType.CIPHER_DISTRIBUTE);

        if (feature instanceof EarbudController) {
            return (EarbudController) feature;
        }
        return null;
    }

    @Override
    public UpdateHandler getUpdateHandler() {
        BaseCommandHandler feature = featureManager.getFeature(ChannelType.UPGRADE);

        if (feature instanceof UpdateHandler) {
            return (UpdateHandler) feature;
        }
        return null;
    }

    @Override
    public ZkUpgradeHandler getUpgradeHandler() {
        // ZK_UPGRADE is a separate channel from UPGRADE, so getUpgradeHandler and getUpdateHandler
        // can return different handlers, or one can return null while the other does not.
        BaseCommandHandler feature = featureManager.getFeature(ChannelType.ZK_UPGRADE);

        if (feature instanceof ZkUpgradeHandler) {
            return (ZkUpgradeHandler) feature;
        }

        return null;
    }

    @Override
    public EarbudPlugin getEarbud() {
        BaseCommandHandler feature = featureManager.getFeature(ChannelType.EARBUD);

        if (feature instanceof EarbudPlugin) {
            return (EarbudPlugin) feature;
        }
        return null;
    }

    @Override
    public Basic getBasic() {
        BaseCommandHandler feature = featureManager.getFeature(ChannelType.BASIC);

        if (feature instanceof Basic) {
            return (Basic) feature;
        }
        return null;
    }

}
