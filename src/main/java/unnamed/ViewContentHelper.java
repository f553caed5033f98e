/*
 * Routes drag-and-drop, clipboard paste and input-method content commits into
 * ViewCompat.performReceiveContent. Each path wraps its ClipData in a ContentInfoCompat with its
 * own source value: 3 for drops, 1 for paste and 2 for input-method commits. Drops and pastes are
 * taken only by views that declared receive MIME types. Drops also need an Activity, found by
 * unwrapping the view's context, to request drag-and-drop permissions.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

public final class ViewContentHelper {

    /**
     * Both handlers ask the activity for drag-and-drop permissions for the event before passing
     * the clip to the view, and report the drop as handled.
     */
    public static final class DropHandler {
        @RequiresApi(Build.VERSION_CODES.N)
        public static boolean handleTextViewDrop(
                DragEvent dragEvent, TextView textView, Activity activity) {
            activity.requestDragAndDropPermissions(dragEvent);
            // The drop point becomes a text offset and the cursor moves there inside a batch edit,
            // so the content lands where it was dropped. endBatchEdit in finally keeps the edit
            // balanced if receiving throws.
            final int oldOffset = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());
            textView.beginBatchEdit();
            try {
                Selection.setSelection((Spannable) textView.getText(), oldOffset);
                ViewCompat.performReceiveContent(
                        textView, new ContentInfoCompat.Builder(dragEvent.getClipData(), 3).build());
            } finally {
                textView.endBatchEdit();
            }
            return true;
        }

        @RequiresApi(Build.VERSION_CODES.N)
        public static boolean handleViewDrop(DragEvent dragEvent, View view, Activity activity) {
            activity.requestDragAndDropPermissions(dragEvent);
            ViewCompat.performReceiveContent(
                    view, new ContentInfoCompat.Builder(dragEvent.getClipData(), 3).build());
            return true;
        }
    }

    /**
     * On API 25 and above with flag bit 1 set, permission is requested first, and a failure
     * rejects the content with false. The options bundle is copied before InputContentInfo is
     * added, so the caller's bundle is not changed. The listener returns true only when
     * performReceiveContent returns null.
     */
    public static InputConnectionCompat.OnCommitContentListener createContentListener(final View view) {
        return new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(
                    InputContentCompat inputContent, int flags, Bundle opts) {
                if (Build.VERSION.SDK_INT >= 25) {
                    // 需要授予读取内容 URI 的权限
                    if ((flags & 1) != 0) {
                        try {
                            inputContent.requestPermission();
                        } catch (Exception e) {
                            return false;
                        }
                        opts = (opts == null) ? new Bundle() : new Bundle(opts);
                        opts.putParcelable(
                                "androidx.core.view.extra.INPUT_CONTENT_INFO",
                                (InputContentInfo) inputContent.unwrap());
                    }
                }

                ClipData clip =
                        new ClipData(inputContent.getDescription2(),
                                new ClipData.Item(inputContent.getContentUri()));

                ContentInfoCompat payload =
                        new ContentInfoCompat.Builder(clip, 2)
                                .setLinkUri(inputContent.getLinkUri())
                                .setExtras(opts)
                                .build();
                return ViewCompat.performReceiveContent(view, payload) == null;
            }
        };
    }

    /**
     * Ignores drags below API 24, drags carrying a local state, views with no receive MIME types
     * and views with no Activity in their context chain. On ACTION_DRAG_STARTED it returns true
     * only for views that are not TextViews. On ACTION_DROP it picks the matching drop handler,
     * and other actions return false.
     */
    public static boolean handleDrag(View view, DragEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
        if (event.getLocalState() != null || ViewCompat.getOnReceiveContentMimeTypes(view) == null) return false;
        Activity activity = findActivity(view);
        if (activity == null) {
            return false;
        }

        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            return !(view instanceof TextView);
        } else if (event.getAction() == DragEvent.ACTION_DROP) {
            if (view instanceof TextView) {
                return DropHandler.handleTextViewDrop(event, (TextView) view, activity);
            } else {
                return DropHandler.handleViewDrop(event, view, activity);
            }
        } else {
            return false;
        }
    }

    /**
     * Takes only the paste and paste-as-plain-text ids on a view with receive MIME types. For
     * these it returns true even when the clipboard service is missing or the clip is empty; in
     * that case nothing is inserted.
     */
    public static boolean handlePasteAction(TextView textView, int id) {
        if ((id != android.R.id.paste && id != android.R.id.pasteAsPlainText)
                || ViewCompat.getOnReceiveContentMimeTypes(textView) == null) {
            return false;
        }

        ClipboardManager cm = (ClipboardManager) textView.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            ViewCompat.performReceiveContent(
                    textView,
                    new ContentInfoCompat.Builder(clip, 1)
                            .setFlags(id != android.R.id.paste ? 1 : 0)
                            .build());
        }
        return true;
    }

    /**
     * Walks base contexts down the wrapper chain, returning the first Activity, or null on
     * reaching a context that is not a ContextWrapper.
     */
    public static Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
