package unnamed;

/**
 * Each getter returns one component. The names give only an order, not a role.
 */
public interface ComponentProvider {
    UpgradeController getPrimaryComponent();
    AudioCuration getSecondaryComponent();
    Battery getTertiaryComponent();
    EarbudController getQuaternaryComponent();
    UpdateHandler getQuinaryComponent();
    ZkUpgradeHandler getSenaryComponent();
    Earbud2 getSeptenaryComponent();
    Basic getOctonaryComponent();
}
