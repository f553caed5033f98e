/*
 * A one-method callback, so a lambda can take the chosen value.
 */
package unnamed;

/**
 * A choice made in one of the option popups of the earbud card (its label).
 */
public interface SelectionListener {
    void onSelected(String value);
}
