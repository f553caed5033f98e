/*
 * Single-method callback that receives an integer index when one is selected.
 */
package unnamed;

public interface VolumeCallback {
    void onIndexSelected(int index);
}
