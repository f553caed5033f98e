/*
 * Command2 subclass whose only setup is passing the PING opcode.
 */
package unnamed;

public class PingCommand extends Command2 {
    public PingCommand() {
        super(Protocol.Opcode.PING);
    }

}
