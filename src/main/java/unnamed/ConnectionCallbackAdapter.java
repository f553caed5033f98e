/*
 * ConnectionCallback implementation with no members of its own.
 */
package unnamed;

@SuppressWarnings("unused")
public class ConnectionCallbackAdapter implements ConnectionCallback {
}
