package unnamed;

/**
 * Exposes features of one FeatureManager as typed components. Each getter returns null when the
 * feature is absent or of another type.
 */
public final class FeatureProvider implements ComponentProvider {

    public final FeatureManager featureManager;

    public FeatureProvider(GaiaManager gaiaManager, Config config) {
        // Each provider owns its own FeatureManager, built from the given gaia manager and config.
        featureManager = new FeatureManager(gaiaManager, config);
    }

    @Override
    public UpgradeController getPrimaryComponent() {
        return featureManager.getUpgradeController();
    }

    @Override
    public AudioCuration getSecondaryComponent() {
        Feature feature = featureManager.getFeature(DeviceConnection.AUDIO_CURATION);

        // instanceof is false for null, so a missing feature yields null rather than throwing.
        if (feature instanceof AudioCuration) {
            return (AudioCuration) feature;
        }
        return null;
    }

    @Override
    public Battery getTertiaryComponent() {
        Feature feature = featureManager.getFeature(DeviceConnection.BATTERY);

        if (feature instanceof Battery) {
            return (Battery) feature;
        }
        return null;
    }

    @Override
    public EarbudController getQuaternaryComponent() {
        // The earbud controller is looked up under CIPHER_DISTRIBUTE. EARBUD backs
        // getSeptenaryComponent instead.
        Feature feature = featureManager.getFeature(DeviceConnection.CIPHER_DISTRIBUTE);

        if (feature instanceof EarbudController) {
            return (EarbudController) feature;
        }
        return null;
    }

    @Override
    public UpdateHandler getQuinaryComponent() {
        Feature feature = featureManager.getFeature(DeviceConnection.UPGRADE);

        if (feature instanceof UpdateHandler) {
            return (UpdateHandler) feature;
        }
        return null;
    }

    @Override
    public ZkUpgradeHandler getSenaryComponent() {
        Feature feature = featureManager.getFeature(DeviceConnection.ZK_UPGRADE);

        if (feature instanceof ZkUpgradeHandler) {
            return (ZkUpgradeHandler) feature;
        }

        return null;
    }

    @Override
    public Earbud2 getSeptenaryComponent() {
        Feature feature = featureManager.getFeature(DeviceConnection.EARBUD);

        if (feature instanceof Earbud2) {
            return (Earbud2) feature;
        }
        return null;
    }

    @Override
    public Basic getOctonaryComponent() {
        Feature feature = featureManager.getFeature(DeviceConnection.BASIC);

        if (feature instanceof Basic) {
            return (Basic) feature;
        }
        return null;
    }

}
