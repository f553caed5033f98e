/*
 * Declares accessors for params, header, URL and root objects, plus a clear operation.
 */
package unnamed;

public interface ItemSource {
    ItemParams getParams();

    ItemHeader getHeader();

    String getUrl();

    ItemRoot getRoot();

    void clear();
}
