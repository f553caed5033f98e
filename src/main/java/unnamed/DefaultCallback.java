/*
 * Supplies one shared instance of a dialog callback that declares no members of its own.
 */
package unnamed;

public final class DefaultCallback implements JoinRequestDialog.DialogCallback {

  public static final DefaultCallback INSTANCE = new DefaultCallback();
}
