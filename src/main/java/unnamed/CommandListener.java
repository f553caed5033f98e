package unnamed;

/**
 * A screen that sends the status queries of the QB-200 earbuds (CommandSender); their answers
 * reach it through its BudCallback subscription.
 */
public interface CommandListener {
}
