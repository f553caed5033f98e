package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.InputStream;

/**
 * Load images from{@link android.content.res.AssetFileDescriptor}s or {@link java.io.InputStream}s
 * from asset {@link android.net.Uri}s.
 *
 * <p>This class is used for{@code file:///android_asset}file URLs.</p>
 *
 * @param<Data>The type of data that can be loaded for the asset Uri(for example {@link android.content.res.AssetFileDescriptor}, or {@link java.io.InputStream}).
 */
public class AssetUriLoader<Data>implements ModelLoader<Uri,Data>{
    // Length of the "file:///android_asset/" prefix.
    public static final int PREFIX_LENGTH=22;

    /**
     * The factory decides whether fetchers produce streams or file descriptors.
     */
    public final AssetManager assetManager;
    public final AssetUriLoader.AssetFetcherFactory<Data>factory;

    /**
     * Factory for loading{@link AssetFileDescriptor}s from asset{@link android.net.Uri}s.
     */
    public static class AssetFileDescriptorFactory
            implements ValueMapper<Uri,AssetFileDescriptor>,AssetUriLoader.AssetFetcherFactory<AssetFileDescriptor>{
        public final AssetManager assetManager;

        public AssetFileDescriptorFactory(AssetManager assetManager){
            this.assetManager=assetManager;
        }

        @Override
        public DataFetcher<AssetFileDescriptor>buildFetcher(AssetManager assetManager,String path){
            return new AssetFileDescriptorFetcher(assetManager,path);
        }

        @Override
        public ModelLoader<Uri,AssetFileDescriptor>create(MultiFactory multiFactory){
            // multiFactory is ignored; the loader reuses this factory and its AssetManager.
            return new AssetUriLoader<>(assetManager,this);
        }
    }

    /**
     * Factory for loading{@link java.io.InputStream}s from asset{@link android.net.Uri}s.
     */
    public static class AssetStreamFactory implements ValueMapper<Uri,InputStream>,AssetUriLoader.AssetFetcherFactory<InputStream>{
        public final AssetManager assetManager;

        public AssetStreamFactory(AssetManager assetManager){
            this.assetManager=assetManager;
        }

        @Override
        public DataFetcher<InputStream>buildFetcher(AssetManager assetManager,String path){
            return new AssetStreamFetcher(assetManager,path);
        }

        @Override
        public ModelLoader<Uri,InputStream>create(MultiFactory multiFactory){
            return new AssetUriLoader<>(assetManager,this);
        }
    }

    /**
     * Constructor for a AssetUriLoader that delegates to assetManager and loads data using the given
     * AssetFetcherFactory.
     *
     * @param assetManager The AssetManager to use to load data.
     * @param factory      The AssetFetcherFactory to use to load data.
     */
    public AssetUriLoader(AssetManager assetManager,AssetUriLoader.AssetFetcherFactory<Data>factory){
        this.assetManager=assetManager;
        this.factory=factory;
    }

    @Override
    public ModelLoader.LoadData<Data>buildLoadData(Uri model,int width,int height,Options options){
        return new ModelLoader.LoadData<>(new UriWrapper(model),
                factory.buildFetcher(assetManager,model.toString().substring(PREFIX_LENGTH)));
    }

    @Override
    public boolean handles(Uri model){
        // The empty check comes first, so get(0) never throws. The first segment must be exactly
        // android_asset.
        return "file".equals(model.getScheme())&&!model.getPathSegments().isEmpty()&&"android_asset".equals(
                model.getPathSegments().get(0));
    }

    /**
     * A factory interface for creating{@link DataFetcher}s for{@link
     * java.io.InputStream}s or{@link android.content.res.AssetFileDescriptor}s.
     *
     * @param<Data>The type of data the factory will produce.
     */
    public interface AssetFetcherFactory<Data>{
        /**
         * Receives the path with the asset prefix already removed.
         */
        DataFetcher<Data>buildFetcher(AssetManager assetManager,String path);
    }
}
