/*
 * ItemSource implementation that creates its three default providers once in the constructor and
 * hands out the same instances; getUrl returns the VERSION_NAME string, and clear does nothing.
 */
package unnamed;

public class SdkConfig implements ItemSource {
    /**
     * Static and not final, so any assignment changes what getUrl returns for every instance.
     */
    public static String VERSION_NAME = "2.0.99";

    public final HeaderProvider secondaryStore;
    public final LoggerFactory primaryStore;
    public final RootProvider cache;

    public SdkConfig() {
        primaryStore = new DefaultLoggerFactory();
        secondaryStore = new DefaultHeaderProvider();
        cache = new DefaultRootProvider();
    }

    @Override
    public HeaderProvider getHeader() {
        return secondaryStore;
    }

    @Override
    public RootProvider getRoot() {
        return cache;
    }

    @Override
    public LoggerFactory getParams() {
        return primaryStore;
    }

    @Override
    public void clear() {

    }

    @Override
    public String getUrl() {
        return VERSION_NAME;
    }
}
