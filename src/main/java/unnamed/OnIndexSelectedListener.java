package unnamed;

/**
 * 索引选择回调
 */
public interface OnIndexSelectedListener {

    /**
     * 索引选中时回调
     * @param index 选中的索引位置
     */
    void onIndexSelected(int index);
}
