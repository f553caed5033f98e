/*
 * Each call builds a new Markwon instance for the given context, with the Glide images plugin as
 * its one added plugin.
 */
package unnamed;

import android.content.Context;

import io.noties.markwon.Markwon;

/**
 * Builds the markdown renderer of the chat replies, with images loaded through Glide.
 */
public class MarkdownHelper {

    public static Markwon create(Context context) {
        return Markwon.builder(context)
                .usePlugin(io.noties.markwon.image.glide.GlideImagesPlugin.create(context))
                .build();
    }
}
