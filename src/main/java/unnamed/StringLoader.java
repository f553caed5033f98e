/*
 * Turns a String model into a Uri and hands it to a wrapped Uri loader, so strings load through
 * whichever loader handles that Uri and data type. handles accepts every string, and rejection
 * happens later in buildLoadData. Each nested factory asks the MultiFactory for the Uri loader of
 * one data type and wraps it.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;

/**
 * Loads {@link android.net.Uri}s from {@link String}s.
 *
 * <p>This class is not responsible for actually loading data from the {@link android.net.Uri}.
 *
 * @param <Data> The type of data that will be loaded from the {@link android.net.Uri}.
 */
public class StringLoader<Data> implements ModelLoader<String, Data> {
  public final ModelLoader<Uri, Data> uriLoader;

  public StringLoader(ModelLoader<Uri, Data> uriLoader) {
    this.uriLoader = uriLoader;
  }

  @Override
  public LoadData<Data> buildLoadData(@NonNull String model, int width, int height,
                          @NonNull Options options) {
    Uri uri = parseUri(model);

    // Returns null, instead of throwing, for an empty model or a Uri the wrapped loader does not
    // handle.
    if (uri == null || !uriLoader.handles(uri)) {
      return null;
    }
    return uriLoader.buildLoadData(uri, width, height, options);
  }

  @Override
  public boolean handles(@NonNull String model) {
    return true;
  }

  @SuppressWarnings("WeakerAccess")
  public static class StreamFactory implements ValueMapper<String, InputStream> {
    @NonNull
    @Override
    public ModelLoader<String, InputStream> create(
        @NonNull MultiFactory multiFactory) {
      return new StringLoader<>(multiFactory.build(Uri.class, InputStream.class));
    }
  }

  @SuppressWarnings("WeakerAccess")
  public static class ParcelFileDescriptorFactory
      implements ValueMapper<String, ParcelFileDescriptor> {
    @Override
    public ModelLoader<String, ParcelFileDescriptor> create(MultiFactory multiFactory) {
      return new StringLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
    }
  }

  public static final class AssetFileDescriptorFactory
      implements ValueMapper<String, AssetFileDescriptor> {

    @NonNull
    @Override
    public ModelLoader<String, AssetFileDescriptor> create(
        @NonNull MultiFactory multiFactory) {
      return new StringLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
    }
  }

  @Nullable
  public static Uri parseUri(@Nullable String model) {
    if (TextUtils.isEmpty(model)) {
      return null;
    }

    Uri uri;
    final char firstCharacter = model.charAt(0);
    // A leading slash is taken as a file path without Uri parsing.
    if (firstCharacter == '/') {
      uri = toFileUri(model);
    } else {
      uri = Uri.parse(model);
      String scheme = uri.getScheme();
      if (scheme == null) {
        uri = toFileUri(model);
      }
    }

    return uri;
  }

  @NonNull
  public static Uri toFileUri(@NonNull String model) {
    return Uri.fromFile(new File(model));
  }
}
