/*
 * Defines a source of header name-value pairs and a shared instance, created once by
 * createInstance, which returns the provider built by HeaderBuilder.Builder.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public interface HeaderProvider {

    /**
     * 返回要添加的标头
     */
    Map<String, String> getHeaders();
    HeaderProvider instance = createInstance();
    static HeaderProvider createInstance() {
        HeaderProvider defaultProvider = new HeaderProvider() {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.emptyMap();
            }
        };
        return new HeaderBuilder.Builder().build();
    }


}
