/*
 * Command listener whose constructor takes an earbud fragment but stores nothing.
 */
package unnamed;

public final class FactoryHolder implements CommandListener {
    public FactoryHolder(EarbudMainFragment fragment) {
    }
}
