/*
 * A thin entry point that routes status queries to the earbud controller and registers query
 * screens with ListenerRegistry.
 */
package unnamed;

/**
 * The status queries of the QB-200 earbuds (CIPHER_DISTRIBUTE command 0x02 with the status type):
 * 4 language, 5 battery, 6 main earbud, 7 sound effect, 8 firmware version, 9 name, 10 serial,
 * 11 EQ, 20 case info, 28 ANC data. The answers are published to the BudCallback subscribers.
 */
public class CommandSender {

    /** Sends the query, when the earbuds are connected. */
    public static void send(int statusType) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        // With no controller, the query is dropped silently, so no answer will be published.
        if (controller != null) {
            controller.sendStatusQuery(statusType);
        }
    }

    public static void setListener(CommandListener listener) {
        ListenerRegistry.handleCommand(listener);
    }
}
