/*
 * Lists the three connection actions; each getAll call returns a new array of them in declaration
 * order.
 */
package unnamed;

public enum ConnectionAction {

    CONNECT,
    CONTROL,
    DISCONNECT;

    public static ConnectionAction[] getAll() {
        ConnectionAction[] actions = {
                ConnectionAction.CONNECT,
                ConnectionAction.CONTROL,
                ConnectionAction.DISCONNECT,
        };
        return actions;
    }
}
