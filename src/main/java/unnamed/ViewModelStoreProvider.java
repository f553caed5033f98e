/*
 * Returns a CachedResource from a KeyedCache by key, creating one with the factory and storing it
 * when none of the requested type is found. getViewModel builds the key from the class's canonical
 * name, and getViewModelByKey does the lookup and creation. Factories that extend
 * KeyedViewModelFactory receive the key at creation; RecoveryListener factories are told whenever
 * a stored instance is reused.
 */
package unnamed;

/**
 * 自定义的 ViewModelProvider，用于管理和创建缓存资源。它提供了一种方便的方式来获取或创建缓存资源实例，并可选择性地使用自定义工厂进行创建。
 * 
 * 获取或创建 CachedResource 实例，并可选使用自定义工厂创建
 */
public class ViewModelStoreProvider {
    public interface ViewModelFactory {
        /**
         * 创建指定类型的新实例
         */
        <T extends CachedResource> T create(Class<T> modelClass);
    }

    /**
     * 恢复监听器
     */
    public static class RecoveryListener {

        /**
         * 当从缓存中恢复资源时调用此方法
         * 
         * @param cachedResource 从缓存恢复的资源实例
         */
        public void onRecovered(CachedResource cachedResource) {
        }
    }

    /**
     * Its create(Class) always throws, so a factory of this kind works only through createWithKey,
     * which getViewModelByKey uses for it.
     */
    public abstract static class KeyedViewModelFactory extends ViewModelStoreProvider.RecoveryListener
        implements ViewModelStoreProvider.ViewModelFactory {

        public abstract <T extends CachedResource> T createWithKey(
                String key, Class<T> modelClass);

        @Override
        public <T extends CachedResource> T create(
                Class<T> modelClass) {
            throw new UnsupportedOperationException(
                    "create(String, Class<?>) must be called on implementaions of KeyedFactory");
        }

    }

    public final ViewModelFactory factory;
    public final KeyedCache store;

    /**
     * 构造函数，初始化工厂和存储
     * 
     * @param store   缓存存储实例
     * @param factory 资源工厂实例
     */
    public ViewModelStoreProvider(KeyedCache store, ViewModelFactory factory) {
        this.factory = factory;
        this.store = store;
    }

    /**
     * 根据类获取或创建资源实例，键由类名生成
     * 
     * @param modelClass 要初始化的 CachedResource 的类
     * @return modelClass 的实例
     * @throws IllegalArgumentException 如果指定的类型是本地类或匿名类
     */
    public <T extends CachedResource> T getViewModel(Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        // getCanonicalName returns null for local and anonymous classes, which therefore cannot
        // form a key.
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }

        // For a class com.x.Foo the key is the fixed prefix plus "com.x.Foo", so every provider on
        // the same store gets the same instance for that class.
        return getViewModelByKey("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, modelClass);
    }

    /**
     * 返回与给定键关联的现有 CachedResource，如果没有找到，则创建一个新实例并将其存储在 KeyedCache 中
     * 
     * @param key        用于标识资源的唯一键
     * @param modelClass 要创建的 CachedResource 子类
     * @return modelClass 的实例，与给定键绑定
     */
    public <T extends CachedResource> T getViewModelByKey(String key,
                                                          Class<T> modelClass) {
        CachedResource resource = store.get(key);

        // A missing entry (null) fails isInstance and is treated as a miss. An entry of another
        // class under the same key is replaced below.
        if (modelClass.isInstance(resource)) {//当前的子类是传入的类或子类
            if (factory instanceof ViewModelStoreProvider.RecoveryListener) {
                ((ViewModelStoreProvider.RecoveryListener) factory).onRecovered(resource);
            }
            @SuppressWarnings("unchecked")
            T typedResource = (T) resource;
            return typedResource;
        }

        if (factory instanceof ViewModelStoreProvider.KeyedViewModelFactory) {
            resource = ((ViewModelStoreProvider.KeyedViewModelFactory) factory).createWithKey(key, modelClass);
        } else {
            resource = factory.create(modelClass);
        }

        // put overwrites the key; the factory's result is not type-checked, so a wrong type would
        // only fail at the caller's use.
        store.put(key, resource);
        @SuppressWarnings("unchecked")
        T typedResource = (T) resource;
        return typedResource;
    }

}
