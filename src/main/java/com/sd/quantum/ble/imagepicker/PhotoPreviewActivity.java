/*
 * Shows the photos of one folder in a swipeable full-screen pager, starting at the photo whose
 * path the caller passed, with a "page / total" indicator. The folder's photos come from
 * PhotoStore by the folder name in the intent, and the adapter reads them through the shared
 * photos field. Tapping a photo slides the top and bottom bars out or back in. Back shrinks the
 * pager onto the thumbnail rectangle the selection grid stored in PhotoStore.thumbnailBounds for
 * the current index, then finishes with a fade. onPrepare must run before onStartupCheck, because
 * the latter uses the views the former binds.
 */
package com.sd.quantum.ble.imagepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.PhotoStore;
import unnamed.ScreenUtils;
import unnamed.TranslateAnimationEndListener;

public class PhotoPreviewActivity extends BaseActivity {

    /**
     * True while the bars are shown; toggleBars flips it before building its animations, so it
     * already holds the target state during the slide.
     */
    public boolean barsVisible = true;
    /**
     * Set when a bar slide starts and cleared when the top bar's animation ends, so taps during a
     * slide are ignored.
     */
    public boolean barsAnimating = false;

    //用于显示当前预览的图片
    private ViewPager2 viewPager;
    private TextView pageIndicator;

    private RelativeLayout topBar, bottomBar;

    private TextView closeButton;
    /**
     * Snapshot of photos.size() taken before the adapter is set; every indicator string uses it as
     * the total.
     */
    private int photoCount;

    private List<PhotoEntity> photoList = new ArrayList<>();
    /**
     * Photos of the chosen folder; it backs the adapter and the page callback, and is replaced by
     * an empty list when PhotoStore has none, so later code need not check for null.
     */
    private List<PhotoEntity> photos;
    /**
     * Path of the photo to open first; null or empty keeps the pager on page 0.
     */
    private String previewPath = "";
    /**
     * Page shown now, used by onBackPressed as the key into PhotoStore.thumbnailBounds.
     */
    private int currentIndex = 0;
    private String folderName = "";
    @Override
    public void onStartupCheck() {
        super.onStartupCheck();
        Intent intent = this.getIntent();
        photoList = (List<PhotoEntity>) intent.getSerializableExtra("PHOTO_LIST");
        folderName = intent.getStringExtra("PHOTO_FOLDER_NAME");
        photos = PhotoStore.getPhotos(folderName);
        if (photos == null)
            photos = new ArrayList<>();
        if (photoList == null)
            photoList = new ArrayList<>();
        previewPath = intent.getStringExtra("PREVIEW_MEDIA_PATH");
        photoCount = photos.size();
        viewPager.setAdapter(new PreviewPagerAdapter(this));

        // With 12 photos this shows "1  /  12"; an empty folder shows "1  /  0".
        pageIndicator.setText("1  /  " + photoCount);
        // 添加ViewPager页面切换监听器
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Keeps currentIndex in step with swipes so the back animation targets the
                // thumbnail of the page really on screen.
                currentIndex = position;

                // 更新页面指示器（例如"当前页/总页数"）
                pageIndicator.setText((position + 1) + "  /  " + photoCount);

                // 获取当前显示的照片
                PhotoEntity currentPhoto = photos.get(position);

            }
        });

        // The loop keeps scanning after a match, so if two photos share the path the last one
        // wins. Example: previewPath equals photos.get(4).getPath(), so the pager jumps to page 4
        // with no animation and shows "5  /  N". With no match the pager stays on page 0.
        if (!TextUtils.isEmpty(previewPath)) {
            for (int i = 0; i < photos.size(); i++) {
                if (previewPath.equals(photos.get(i).getPath())) {
                    currentIndex = i;
                    viewPager.setCurrentItem(i, false); // false表示无动画
                    pageIndicator.setText((i + 1) + "  /  " + photoCount);
                }
            }
        } else {
            pageIndicator.setText("1  /  " + photoCount);
        }
    }

    @Override
    public void onPrepare() {
        // Binds the views and listeners that onStartupCheck relies on, so it has to run first.
        super.onPrepare();
        setStatusBarColor2(getColor(R.color.black_trans75));
        setContentView(R.layout.activity_photo_preview);
        findViewById(R.id.back_icon).setOnClickListener(clickListener);
        closeButton = findViewById(R.id.tv_close);
        closeButton.setOnClickListener(clickListener);
        viewPager = findViewById(R.id.viewPager);
        pageIndicator = findViewById(R.id.tv_page);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);

        ScreenUtils.setupWindow(this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_icon) {
                // The back icon goes through onBackPressed to get the shrink animation, while the
                // close text finishes at once.
                onBackPressed();
            } else if (id == R.id.tv_close) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The grid stores bounds only for cells that were visible, so a missing key means there is
        // no thumbnail to shrink toward and the screen closes at once.
        Rect bounds = PhotoStore.thumbnailBounds.get(currentIndex);
        if (bounds == null) {
            finish();
            return;
        }

        // 计算缩略图边界与ViewPager2边界的比例
        float scaleX = (float) bounds.width() / viewPager.getWidth();
        float scaleY = (float) bounds.height() / viewPager.getHeight();

        // 计算缩略图边界与ViewPager2边界的位置差异
        float translationY = ((bounds.top + bounds.bottom) / 2) - ((viewPager.getTop() + viewPager.getBottom()) / 2);
        float translationX = ((bounds.left + bounds.right) / 2) - ((viewPager.getLeft() + viewPager.getRight()) / 2);

        // finish runs only in onAnimationEnd, so the 300 ms shrink is seen. Passing fade_out as
        // the exit animation then fades the screen instead of using the default transition.
        viewPager.animate()
                .translationX(translationX)
                .translationY(translationY)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        finish();
                        overridePendingTransition(0, R.anim.fade_out);
                    }
                })
                .setDuration(300)
                .start();
    }

    /**
     * Has no list of its own: the item count and each bound item come from the activity's photos
     * field.
     */
    public class PreviewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public LayoutInflater inflater;

        public PreviewPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Glide shows the placeholder until the file loads. Each bind also installs a new
            // click listener that toggles the bars.
            PreviewViewHolder photoViewHolder = (PreviewViewHolder) holder;
            PhotoEntity photo = photos.get(position);

            // 加载照片
            Glide.with(PhotoPreviewActivity.this)
                    .load(photo.getPath())
                    .placeholder(R.drawable.ic_photo_default)
                    .into(photoViewHolder.imageView);

            // 添加点击事件，用于切换栏的可见性
            photoViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBars();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = inflater.inflate(R.layout.item_photo_preview, parent, false);
            return new PreviewViewHolder(view);
        }

        public class PreviewViewHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView;

            public PreviewViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_preview);
            }
        }
    }

    /**
     * Slides both bars by their own height. Example: hiding with a 150 px top bar moves it from 0
     * to -150 while the bottom bar moves from 0 down by its height; showing runs the same offsets
     * in reverse.
     */
    public final void toggleBars() {
        if (barsAnimating) return;
        barsVisible = !barsVisible;
        barsAnimating = true;
        int topStrartY = barsVisible ? -topBar.getHeight() : 0;
        int topEndY = barsVisible ? 0 : -topBar.getHeight();
        int bottomStartY = barsVisible ? bottomBar.getHeight() : 0;
        int bottomEndY = barsVisible ? 0 : bottomBar.getHeight();
        //初始化平移动画
        TranslateAnimation topAnimation = new TranslateAnimation(0, 0, topStrartY, topEndY);
        TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, bottomStartY, bottomEndY);
        //设置属性
        topAnimation.setFillAfter(true);
        topAnimation.setFillEnabled(true);
        bottomAnimation.setFillAfter(true);
        bottomAnimation.setFillEnabled(true);
        topAnimation.setDuration(300);
        bottomAnimation.setDuration(300);
        // 动画结束后允许再次切换
        topAnimation.setAnimationListener(new TranslateAnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                barsAnimating = false;
            }
        });
        topBar.startAnimation(topAnimation);
        bottomBar.startAnimation(bottomAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
