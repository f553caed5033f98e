/*
 * Keeps the page list, the index shown and one pending Runnable. setBannerData and loadImage draw
 * the current page through the adapter, and restart schedules showNext. showNext moves the index
 * on with wrap-around, draws that page and schedules itself again. Attaching starts the cycle and
 * detaching cancels it, so turning depends on the view being in a window.
 */
package com.sd.quantum.ble.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that shows one page of its data at a time and moves to the next page every
 * autoPlayTime milliseconds while it is attached. Each page is drawn by the BannerAdapter into an
 * ImageView; a tap reports the page shown.
 */
public class XBanner extends FrameLayout {

    public interface BannerAdapter {
        void loadBanner(XBanner banner, Object model, android.view.View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, android.view.View view, int position);
    }

    public final List<Object> data = new ArrayList<>();
    public final ImageView pageView;
    public BannerAdapter adapter;
    public OnItemClickListener itemClickListener;
    /**
     * Delay between pages in milliseconds; zero or less stops automatic turning, because restart
     * then posts nothing.
     */
    public int autoPlayTime = 5000;
    public int position = 0;
    /**
     * Held in a field so removeCallbacks can find the same instance that postDelayed queued; a new
     * lambda on each call could never be cancelled.
     */
    private final Runnable nextPage = this::showNext;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.setOnClickListener(v -> {
            // An empty list makes a tap do nothing, since there is no page to report.
            if (itemClickListener != null && !data.isEmpty()) {
                itemClickListener.onItemClick(this, data.get(position), pageView, position);
            }
        });
    }

    public void setBannerData(List<?> models) {
        data.clear();
        data.addAll(models);
        // Reset because the old index may lie beyond the end of the new, shorter list.
        position = 0;
        showPage();
        restart();
    }

    public void setAutoPlayTime(int autoPlayTime) {
        this.autoPlayTime = autoPlayTime;
        restart();
    }

    public void loadImage(BannerAdapter adapter) {
        this.adapter = adapter;
        showPage();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getCurrentItem() {
        return position;
    }

    private void showPage() {
        if (adapter != null && !data.isEmpty()) {
            adapter.loadBanner(this, data.get(position), pageView, position);
        }
    }

    private void showNext() {
        if (!data.isEmpty()) {
            // Wraps to the first page: with 3 pages, index 2 becomes (2 + 1) % 3 = 0.
            position = (position + 1) % data.size();
            showPage();
        }
        // Called even for an empty list, where restart then only cancels and posts nothing.
        restart();
    }

    private void restart() {
        // Cancelling first keeps at most one pending turn, so repeated calls from setters do not
        // make the pages turn faster.
        removeCallbacks(nextPage);
        // A single page never turns, and neither does a banner outside a window;
        // onAttachedToWindow calls restart again later.
        if (isAttachedToWindow() && data.size() > 1 && autoPlayTime > 0) {
            postDelayed(nextPage, autoPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the queued turn so no page change fires while the banner is off screen; attaching
        // again schedules a fresh one.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
