/*
 * Deprecated hook letting an implementer adjust a GlideBuilder using a Context.
 */
package unnamed;

import android.content.Context;

@Deprecated
public interface GlideOptionsModule {
  void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder);
}
