/*
 * Immutable model of a trim-path shape: a name, animated start and end, an animated offset and a
 * hidden flag, all fixed at construction. createContent turns it into a ShapeTrimPathContent for a
 * given drawable and layer, handing itself over so the content can read these values.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

/**
 * 形状修剪路径
 * <p>保存路径的起始位置、结束位置和偏移等属性</p>
 */
public class ShapeTrimPath implements ShapeModel {
    // 路径名称
    public final String name;

    // 起始位置
    public final AnimatedFloat start;
    // 结束位置
    public final AnimatedFloat end;
    // 偏移量
    public final AnimatedTransform offset;
    // 是否隐藏
    public final boolean hidden;

    /**
     * 构造函数
     * 
     * @param name 路径名称
     * @param start 起始位置
     * @param end 结束位置
     * @param offset 偏移量
     * @param hidden 是否隐藏
     */
    public ShapeTrimPath(String name, AnimatedFloat start, AnimatedFloat end,
                         AnimatedTransform offset, boolean hidden) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.hidden = hidden;
    }


    /**
     * Each call builds a new content object, and all of them refer to this same model instance.
     */
    @Override
    public ShapeContent createContent(LottieDrawable drawable, ShapeLayer layer) {
        // 创建修剪路径内容
        return new ShapeTrimPathContent(drawable, layer, this);
    }

    public AnimatedFloat getStart() {
        return start;
    }

    public String getName() {
        return name;
    }

    public AnimatedFloat getEnd() {
        return end;
    }

    public AnimatedTransform getOffset() {
        return offset;
    }

    public boolean isHidden() {
        return hidden;
    }

}
