/*
 * A one-method listener; onChanged carries no data, so receivers must fetch the new list
 * elsewhere.
 */
package unnamed;

/**
 * Told when the seed list read from the earbud has replaced the stored one (ScrambleLoader).
 */
public interface ChangedCallback {
    void onChanged();
}
