package unnamed;

/**
 * Callback of the record screens' morphing button, kept in MorphButtonStyler.morphHelper; the
 * screens implement no method of it.
 */
public interface MorphCallback {
}
