/*
 * Packet with a vendor, a 15-bit command, a status flag and data, built by parsing bytes, from
 * parts, or as a status reply to a request. Vendor and command alone make up the hash, so packets
 * differing only in data or status hash alike.
 */
package unnamed;

import java.util.Objects;

public class V1V2Packet extends BasePacket {

  final public boolean hasStatus;
  final public int command;
  final public int hash;

  final public byte[] data;

  /**
   * extracts a Packet from a byte[] array
   */
  public V1V2Packet(byte[] bytes) {
    // Bytes 0-1 give the vendor and bytes 2-3 the flag and command; 0x80 0x01 in bytes 2-3 gives
    // status present and command 1.
    super(ByteUtils.readUnsignedShort(bytes, 0));
    int hasStatusToRead = ByteUtils.readUnsignedShort(bytes, 2);
    // status present bit
    hasStatus = (hasStatusToRead & 0x8000) > 0;
    command = hasStatusToRead & 0x7FFF;
    data = ByteUtils.copyFrom(bytes, 4);

    // the trimmed copy for command 0x4003 is not kept
    if (bytes.length > 4) {
      if (command == 0x4003) {
        ByteUtils.copyFrom(bytes, 4);
      }
    }

    hash = Objects.hash(getVendor(), command);
  }

  public V1V2Packet(final int vendor, final int command) {
    this(vendor, command, null);
  }

  public V1V2Packet(final int vendor, final int command, final byte[] data) {
    super(vendor);
    this.command = command;
    this.hasStatus = false;
    this.data = data == null ? new byte[0] : data;
    if (this.data.length >= 1) {
      byte first = this.data[0];
    }
    hash = Objects.hash(getVendor(), command);
  }

  /**
   * Reply form: same vendor and command as the request, flag set, and data a single byte holding
   * the status value.
   */
  public V1V2Packet(final V1V2Packet request, final StatusCode status) {
    super(request.getVendor());

    command = request.getCommand();
    hasStatus = true;
    data = new byte[]{(byte) status.getValue()};

    hash = Objects.hash(getVendor(), command);
  }

  @Override
  public int getHash() {
    return hash;
  }

  @Override
  public int getRawCommand() {
    // Puts the flag back into the top bit, so command 1 with status becomes 0x8001.
    return hasStatus ? command | 0x8000 : command;
  }

  @Override
  public byte[] getData() {
    return data;
  }

  public boolean isStatusPresent() {
    return hasStatus;
  }

  public int getCommand() {
    return command;
  }

  /**
   * Copies data from index 1 on, skipping the byte that holds the status when one is present.
   */
  public byte[] getPayload() {
    return ByteUtils.copyFrom(getData(), 1);
  }

  public StatusCode getStatus() {
    return isStatusPresent() && data.length >= 1 ?
            StatusCode.fromCode(data[0]) :
            StatusCode.NO_STATUS;
  }

  public boolean isSpecialCommand() {
    return command == 0x4003;
  }

  @Override
  public String toString() {
    return "V1V2Packet{" +
            ", vendor=" + ByteUtils.toHex(getVendor()) +
            ", command=" + ByteUtils.toHex(command) +
            '}';
  }
}
