/*
 * Appends an empty footer view of a set pixel height to a ListView, so a blank space follows the
 * last item. The height comes from the styleable attribute at index 0 or from setFootSpaceHeight,
 * and the footer view is created the first time it is needed.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.sd.quantum.ble.R;

public class FootSpaceListView extends ListView {
    public View footView;
    public int footSpaceHeight=0;

    public FootSpaceListView(Context context) {
        super(context);
        initAttributes(context,null,0,0);
    }
    public FootSpaceListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs,0,0);
    }
    public FootSpaceListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs,defStyleAttr,0);
    }
    public final void addFootSpace(){
        if(footView==null)footView=new View(getContext());
        footView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,footSpaceHeight));
        // Passing false as isSelectable keeps the spacer from being selected or clicked as a list
        // item.
        addFooterView(footView,null,false);
    }
    public final void initAttributes(Context context, @Nullable AttributeSet attrs,int defStyleAttr,int defStyleRes){
        if(attrs!=null){
            TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.FootSpaceListView,defStyleAttr,defStyleRes);
            footSpaceHeight=ta.getDimensionPixelSize(0,0);
            ta.recycle();
        }
        // Without the attribute, or with a height of 0, no footer is added at construction.
        if(footSpaceHeight>0)addFootSpace();
    }
    public int getFootSpaceHeight(){
        return footSpaceHeight;
    }
    public void setFootSpaceHeight(int newHeight) {
        this.footSpaceHeight = newHeight;
        // An existing footer is resized in place; otherwise one is added, even when the new height
        // is 0.
        if (footView != null) footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footSpaceHeight));
        else addFootSpace();
    }
}
