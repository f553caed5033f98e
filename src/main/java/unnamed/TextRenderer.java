/*
 * A hook for rendering markdown into a TextView, covering preprocessing the raw text, visiting the
 * parsed NodeTree and setting the resulting Spanned text, plus setters for builders, theme, link
 * resolver, plugins and a block handler.
 */
package unnamed;

import android.text.Spanned;
import android.widget.TextView;

public interface TextRenderer {

    void beforeSetText(TextView into);

    void setListener(Callback callback);

    void addVisitor(NodeTree.Builder builder);

    void addTheme(DocumentParser.Builder builder);

    void setLinkResolver(LinkConfig.Resolver linkResolver);

    interface Callback {}

    void addPlugin(LeadingLineConfig.Plugin plugin);

    void setRenderContext(Command state);

    void setBlockHandler(RenderProps.BlockHandler configuration);


    void visit(Command state, NodeTree ast);

    void setText(TextView view, Spanned text);

    String preprocess(String markdown);

}
