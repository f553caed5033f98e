/*
 * Receives a toggle notification, with a flag saying whether it begins.
 */
package unnamed;

public interface ToggleListener {

    void onToggle(boolean begin);

}
