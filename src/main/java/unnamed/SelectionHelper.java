/*
 * Static helpers for a two-state select-all toggle; the caller keeps the mode and the picks.
 */
package unnamed;

import android.content.Context;

import java.util.Set;

/**
 * Selection modes of the local file list: 0 none, 1 selecting, 2 everything selected. Tapping the
 * select-all label switches between 1 and 2.
 */
public class SelectionHelper {

    public interface SelectionListener {
        void onSelectionChanged(int mode, int selectedCount, Set<String> keys, boolean allSelected);
    }

    public static int nextMode(int mode) {
        // Any mode other than 2, including 0, moves to 2, and 2 moves back to 1.
        return mode == 2 ? 1 : 2;
    }

    /** The label offers the opposite of the current mode: "select all", or "deselect all" when all are selected. */
    public static String labelFor(Context context, int mode) {
        // The language is checked on every call, from the context given.
        boolean english = LocaleUtils.isEnglish(context);
        if (mode == 2) {
            return english ? "Deselect all" : "取消全选";
        }
        return english ? "Select all" : "全选";
    }
}
