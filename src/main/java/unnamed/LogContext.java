/*
 * Exposes context strings by key and as a whole map.
 */
package unnamed;

import java.util.Map;

public interface LogContext {
	String get(String key);

	Map<String, String> getCopyOfContextMap();
}
