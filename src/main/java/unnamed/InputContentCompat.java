/*
 * Wraps content committed by an input method behind one interface: a content URI, its description
 * and an optional link URI. From API 25 the values live in the platform InputContentInfo, and each
 * call is delegated to it. On older versions a plain holder keeps the three values and permission
 * requests do nothing. The outer class picks its implementation once at construction and forwards
 * every call to it.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InputContentCompat {

    public static final class InputContentInfoApi25 implements InputContentInfoImpl {
        public final InputContentInfo mObject;

        /**
         * The cast is unchecked, so any object that is not an InputContentInfo throws
         * ClassCastException here.
         */
        public InputContentInfoApi25(Object inputContentInfo) {
            mObject = ((InputContentInfo) inputContentInfo);
        }

        public InputContentInfoApi25(@NonNull Uri contentUri,
                              @NonNull ClipDescription description, @Nullable Uri linkUri) {
            mObject = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        @NonNull
        public Uri getContentUri() {
            return mObject.getContentUri();
        }

        @Override
        @NonNull
        public ClipDescription getDescription() {
            return mObject.getDescription();
        }

        @Override
        @Nullable
        public Uri getLinkUri() {
            return mObject.getLinkUri();
        }

        @Override
        public void requestPermission() {
            mObject.requestPermission();
        }

        /**
         * Returns the platform object so it can be passed back to framework APIs.
         */
        @Override
        public Object unwrap() {
            return mObject;
        }
    }

    public static final class InputContentInfoBase implements InputContentInfoImpl {
        public final Uri mContentUri;
        public final ClipDescription mDescription;
        public final Uri mLinkUri;

        public InputContentInfoBase(@NonNull Uri contentUri,
                             @NonNull ClipDescription description, @Nullable Uri linkUri) {
            mContentUri = contentUri;
            mDescription = description;
            mLinkUri = linkUri;
        }

        @Override
        @NonNull
        public Uri getContentUri() {
            return mContentUri;
        }

        @Override
        @NonNull
        public ClipDescription getDescription() {
            return mDescription;
        }

        @Override
        @Nullable
        public Uri getLinkUri() {
            return mLinkUri;
        }

        /**
         * There is no platform object to ask for a grant, so this does nothing.
         */
        @Override
        public void requestPermission() {}

        /**
         * Returns null because no platform object exists below API 25.
         */
        @Override
        public Object unwrap() {
            return null;
        }
    }

    public interface InputContentInfoImpl {

        Uri getContentUri();

        ClipDescription getDescription();

        @Nullable
        Uri getLinkUri();

        void requestPermission();

        Object unwrap();
    }

    public final InputContentInfoImpl mImpl;

    public InputContentCompat(@NonNull Uri contentUri, @NonNull ClipDescription description, @Nullable Uri linkUri) {
        // The implementation is chosen once by SDK level and is fixed for the wrapper's lifetime.
        if (Build.VERSION.SDK_INT >= 25) {
            mImpl = new InputContentInfoApi25(contentUri, description, linkUri);
        } else {
            mImpl = new InputContentInfoBase(contentUri, description, linkUri);
        }
    }

    /**
     * Uses the given implementation as is; a null argument makes every later call throw
     * NullPointerException.
     */
    public InputContentCompat(InputContentInfoImpl impl) {
        mImpl = impl;
    }

    @Nullable
    public static InputContentCompat wrap(@Nullable Object inputContentInfo) {
        // Returns null for null input, and also for any input below API 25.
        if (inputContentInfo == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 25) {
            return new InputContentCompat(new InputContentInfoApi25(inputContentInfo));
        }
        return null;
    }

    @NonNull
    public Uri getContentUri(){
        return mImpl.getContentUri();
    }

    @NonNull
    public ClipDescription getDescription() {
        return mImpl.getDescription();
    }

    @Nullable
    public Uri getLinkUri() {
        return mImpl.getLinkUri();
    }

    public void requestPermission() {
        mImpl.requestPermission();
    }

    /**
     * Null when the base holder is in use.
     */
    @Nullable
    public Object unwrap() {
        return mImpl.unwrap();
    }

}
