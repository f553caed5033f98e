/*
 * Turns a map keyed by request parameters into one request result.
 */
package unnamed;

import java.util.Map;

public interface RequestFactory {
    RequestResult createRequest(Map<RequestParams, ?> params);
}
