package unnamed;

import android.graphics.Rect;

import java.util.List;

/**
 * 项目选择器，根据选择策略选择项目
 */
public class ItemSelector {

    // 选择策略
    public SelectionStrategy strategy = new DefaultSelectionStrategy();

    // 当前索引
    public int index;

    // 当前聚焦区域
    public Area focus;

    /**
     * 构造方法
     * 
     * @param index 当前索引
     * @param focus 当前聚焦区域
     */
    public ItemSelector(int index, Area focus) {
        this.index = index;
        this.focus = focus;
    }

    /**
     * 选择项目
     * 
     * @param items 项目列表
     * @param set 是否使用转置后的区域
     * @return 选择的项目
     */
    public Area select(List<Area> items, boolean set) {
        // A null focus is passed to the strategy as null; the strategy must accept that.
        Area nextFocus = resolveFocus(set);
        return strategy.pick(items, nextFocus);
    }

    /**
     * 解析聚焦区域
     * 
     * @param set 是否使用转置后的区域
     * @return 聚焦区域
     */
    public Area resolveFocus(boolean set) {
        if (focus == null) {
            return null;
        }

        if (set) {
            // With set true, the strategy receives the transposed copy, while the stored focus is
            // left as it is.
            return focus.transposed();
        }

        return focus;
    }

    /**
     * 获取当前索引
     * 
     * @return 当前索引
     */
    public int getIndex() {
        return index;
    }

    /**
     * 获取矩形边界
     * 
     * @param nextFocus 下一个聚焦区域
     * @return 矩形边界
     */
    public Rect getBounds(Area nextFocus) {
        // Bounds are computed from the untransposed stored focus, even when select used the
        // transposed one.
        return strategy.computeBounds(nextFocus, focus);
    }

    /**
     * 设置选择策略
     * 
     * @param strategy 选择策略
     */
    public void setStrategy(SelectionStrategy strategy) {
        this.strategy = strategy;
    }
}
