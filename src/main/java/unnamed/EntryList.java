/*
 * Decodes a byte array into an ordered list of Mode values: readInt at position 0 gives a count,
 * then readInt at positions 1 through that count gives one code each.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EntryList {
  public final List<Mode> items = new ArrayList<>();
  //格式长度 格式1 格式2 ...
  public EntryList(byte[] bs) {
    int num = ByteUtils.readInt(bs, 0);
    int idx = 0;
    while (idx++ < num) {
      Mode mode = Mode.fromCode(ByteUtils.readInt(bs, idx));
      items.add(mode);
    }
  }

  public List<Mode> getItems() {
    return items;
  }
}
