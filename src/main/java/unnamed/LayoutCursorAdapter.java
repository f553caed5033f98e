/*
 * Gives CursorAdapter subclasses view creation from layout resource ids, so they only bind data.
 * Rows and drop-down entries each inflate their own id; the drop-down id starts equal to the row
 * id and, being public, can be reassigned.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class LayoutCursorAdapter extends CursorAdapter {
    public int dropDownLayoutResId;
    public LayoutInflater inflater;
    public int layoutResId;

    @Deprecated
    public LayoutCursorAdapter(Context context, int layoutResId, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.layoutResId = layoutResId;
        this.dropDownLayoutResId = layoutResId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the adapter view adds the returned row itself.
        return inflater.inflate(layoutResId, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutResId, parent, false);
    }



}
