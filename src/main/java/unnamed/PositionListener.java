/*
 * Receives each position value reported for the earbud.
 */
package unnamed;

/**
 * A position value of the earbud (status type 0x0C, command 0x1A).
 */
public interface PositionListener {
    void onPosition(int position);
}
