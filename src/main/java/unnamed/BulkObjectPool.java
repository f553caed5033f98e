package unnamed;

/**
 * 对象池接口
 *
 * @param <T> 对象类型
 */
public interface BulkObjectPool<T> {
    /**
     * 获取对象实例
     *
     * @return 对象实例
     */
    T acquire();

    /**
     * 归还对象到池中
     *
     * @param obj 对象实例
     * @return 是否成功归还
     */
    boolean release(T obj);

    /**
     * Bulk form of release. Unlike release, it reports no per-object success.
     */
    void releaseAll(T[] objects, int count);
}
