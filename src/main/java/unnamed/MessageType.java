/*
 * Message kinds, each tied to an integer code from 0 to 3, with lookup from a code back to its
 * kind.
 */
package unnamed;

public enum MessageType {
	COMMAND(0),
	NOTIFICATION(1),
	RESPONSE(2),
	ERROR(3);

	final public static MessageType[] VALUES = values();
	final public int code;

	MessageType(final int code) {
		this.code = code;
	}

	public static MessageType[] getAllValues() {
		return new MessageType[]{
				COMMAND,
				NOTIFICATION,
				RESPONSE,
				ERROR,
		};
	}

	/**
	 * Scans VALUES in order; a code with no match, such as 7, yields ERROR rather than null or an
	 * exception.
	 */
	public static MessageType fromValue(final int value) {
		for (MessageType type : VALUES) {
			if (type.code == value) {
				return type;
			}
		}
		StringBuilder msg = new StringBuilder().append("[valueOf] not type matches the given value: ").append(value);
		return ERROR;
	}

	public int getValue() {
		return code;
	}

}
