/*
 * Builds a BulletMarginSpan from the value of props.g(); node goes unused.
 */
package unnamed;

/**
 * BulletMarginSpan 的工厂实现。
 */
public class BulletMarginSpanFactory implements ObjectFactory {

    @Override
    public Object create(he0 props, zs0 node) {
        return new BulletMarginSpan(props.g());
    }
}
