/*
 * Holds message headers in a case-insensitive sorted map, together with an optional raw body.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class HttpHeaders implements HttpMessage {
  /**
   * CASE_INSENSITIVE_ORDER makes "Content-Type" and "content-type" the same key; a second put
   * replaces the value but keeps the first spelling.
   */
  public TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  public byte[] content;

  @Override
  public Iterator<String> headerNames() {
    // The iterator is unmodifiable, so calling remove on it throws.
    return Collections.unmodifiableSet(headers.keySet()).iterator();
  }

  @Override
  public void putHeader(String key, String value) {
    this.headers.put(key, value);
  }

  @Override
  public boolean hasHeader(String key) {
    return headers.containsKey(key);
  }

  @Override
  public byte[] getContent() {
    return content;
  }

  @Override
  public String getHeader(String key) {
    String value = headers.get(key);
    // A missing header reads as "", so only hasHeader can tell an absent header from an empty one.
    return value == null ? "" : value;
  }
}
