/*
 * Every callback body is empty, so a subclass changes behaviour only through the methods it
 * overrides; the one method with a result, preprocess, hands its input back.
 */
package unnamed;

/**
 * No-op implementation of {@link TextRenderer}; subclasses override only the callbacks they need.
 */
public abstract class BaseListenerAdapter implements TextRenderer {

    @Override
    public void addVisitor( NodeTree.Builder builder) {

    }

    @Override
    public void setListener( RenderLifecycle.Callback lifecycle) {

    }

    @Override
    public void addTheme( TextRenderer.Config config) {

    }

    @Override
    public void addPlugin( LeadingLineConfig.Options grammar) {

    }

    @Override
    public void visit( MarkdownNode node,  RenderBuilder renderer) {

    }

    @Override
    public String preprocess( String input) {
        // Returns the input unchanged, so text passes through preprocessing as is unless a
        // subclass overrides this, and null passes through as null.
        return input;
    }

    @Override
    public void setRenderContext( MarkdownNode renderer) {

    }

    @Override
    public void setBlockHandler(RenderBuilder.Handler blockHandler) {

    }
}
