/*
 * A deprecated interface that combines Named and OptionsModule and adds no members of its own.
 */
package unnamed;

@Deprecated
public interface LegacyCallbacks extends Named, OptionsModule {
}
