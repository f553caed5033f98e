/*
 * Packs and unpacks the 16-bit GAIA command word. fromValue and getValue undo each other for
 * fields that fit their bit widths.
 */
package unnamed;

/**
 * The GAIA v3 command word: feature id in bits 9-15, packet type in bits 7-8, command id in bits
 * 0-6. For example feature 0x20, type COMMAND, command 0x11 is 0x4011.
 */
public class CommandHeader {

    public final int featureId;

    public final CommandType commandType;

    public final int commandId;

    public CommandHeader(int featureId, CommandType commandType, int commandId) {
        this.featureId = featureId;
        this.commandType = commandType;
        this.commandId = commandId;
    }

    public static CommandHeader fromValue(int value) {
        // For example, 0x4111 gives feature 0x20, type 2 (RESPONSE) and command 0x11. The 2-bit
        // type field always matches one of the four CommandType values.
        return new CommandHeader((value >> 9) & 0x7F, CommandType.fromValue((value >> 7) & 0x03), value & 0x7F);
    }

    public int getValue() {
        // Each field is masked to its width, so a feature id of 0x80 or more loses its high bits.
        // commandType must not be null here.
        return ((featureId & 0x7F) << 9) | ((commandType.getValue() & 0x03) << 7) | (commandId & 0x7F);
    }

    public int getFeatureId() {
        return featureId;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public int getCommandId() {
        return commandId;
    }

    @Override
    public String toString() {
        return "{feature=" + featureId + ", type=" + commandType + ", command=" + commandId + "}";
    }
}
