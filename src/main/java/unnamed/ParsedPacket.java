/*
 * Immutable holder of packet bytes, two flags and metadata.
 */
package unnamed;

public class ParsedPacket {
	final public byte[] data;
	final public boolean first;
	final public boolean second;
	final public Metadata metadata;

	/**
	 * Parameter order puts second before first, unlike the fields, so swapped arguments swap the
	 * flags.
	 */
	public ParsedPacket(final byte[] data,
			final boolean second,
			final boolean first,
			final Metadata metadata) {
		this.data = data;

		this.first = first;
		this.second = second;

		this.metadata = metadata;
	}

	public byte[] getData() {
		return data;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isSecond() {
		return second;
	}
}
