/*
 * Turns markdown into styled text and puts it on a TextView. Every plugin preprocesses the string
 * in order, the DocumentParser builds a node tree, a renderer from renderFactory walks the tree,
 * the plugins visit the result, and the produced Spanned is applied to the view. The same plugin
 * list is used at every stage, always in list order.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.List;

@SuppressWarnings({"NullableProblems", "unused"})
public class MarkdownTextSetter extends Markwon {
  public final DocumentParser parser;
  public final RenderFactory renderFactory;
  public final List<TextRenderer> plugins;
  public final TextView.BufferType bufferType;
  public final Markwon.SpanSetter spanSetter;
  public final boolean fallbackToRaw;

  public MarkdownTextSetter(TextView.BufferType bufferType, Markwon.SpanSetter spanSetter, DocumentParser parser, RenderFactory renderFactory, RenderProps renderProps,
                            List<TextRenderer> plugins, boolean fallbackToRaw) {
    this.bufferType = bufferType;
    this.spanSetter = spanSetter;
      this.parser = parser;
      this.renderFactory = renderFactory;
      this.plugins = plugins;
      this.fallbackToRaw = fallbackToRaw;
  }

  @Override
  public void setMarkdown(TextView textView, String markdown) {
    final Spanned markdownRendered = toSpanned(markdown);
    applyText(textView, markdownRendered);
  }

  public Command parse(String markdown) {

    for (TextRenderer p : plugins) {
      markdown = p.preprocess(markdown);
    }

    return parser.parse(markdown);
  }

  // The plugins get the node before rendering, and get it again together with the renderer after
  // the tree has been visited.
  public Spanned render(Command node) {

    for (TextRenderer p : plugins) {
      p.setRenderContext(node);
    }

    final NodeTree r = renderFactory.create();

    node.accept(r);

    for (TextRenderer p : plugins) {
      p.visit(node, r);
    }

      return r.getViewport().toSpanned();
  }

  public void applyText(final TextView view, final Spanned spanned) {
    for (TextRenderer p : plugins) {
      p.setText(view, spanned);
    }
    // With a span setter, the plugins' beforeSetText calls run inside the Runnable handed to it;
    // without one, they run right after setText.
    if (spanSetter != null) {
      spanSetter.apply(
              view,
              spanned,
              bufferType,
          new Runnable() {
                @Override
                public void run() {
                  for (TextRenderer p : plugins) {
                    p.beforeSetText(view);
                  }
                }
              });
    } else {
        view.setText(spanned, bufferType);
      for (TextRenderer plugin : plugins) {
        plugin.beforeSetText(view);
      }
    }
  }

  public Spanned toSpanned(String markdown) {
    Spanned spanned = render(parse(markdown));
    // Falls back to the raw markdown as plain text when rendering produces nothing, the flag is
    // set and the input is non-empty, so input that renders to an empty result comes back
    // unchanged.
    if (TextUtils.isEmpty(spanned) && fallbackToRaw && !TextUtils.isEmpty(markdown)) {
      //noinspection UnnecessaryLocalVariable
      final Spanned raw = new SpannableStringBuilder(markdown);
      spanned = raw;
    }
    return spanned;
  }
}
