/*
 * Shows a picker for video files. A grid lists the current bucket's items and a side drawer lists
 * all buckets, both filled by a VideoLoadTask. onPrepare inflates the layout and looks up the
 * views. onStartupCheck uses those views, builds the grid and folder adapters from the
 * "PHOTO_LIST" selection passed in, and starts the first load. Each result relabels bucket 0,
 * fills both adapters, and publishes the bucket list through the shared PhotoStore fields.
 * Selection changes then recount each bucket's selected items into MediaChoices.index on a worker
 * thread and refresh the drawer. Tapping the confirm view returns the selection as "PHOTO_LIST"
 * with RESULT_OK.
 */
package com.sd.quantum.ble.imagepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConstants;
import unnamed.FolderAdapter;
import unnamed.MediaChoices;
import unnamed.PhotoStore;
import unnamed.ScreenUtils;

public class VideoSelectActivity extends BaseActivity
{

    public DrawerLayout mDrawerLayout;

    public GridView mGridView;

    public PhotoGridAdapter mPhotoAdapter;

    public FolderAdapter mFolderAdapter;

    public ListView mListView;

    /**
     * Kept so that a reload or onDestroy can cancel a load that is still running.
     */
    public VideoLoadTask<Void, ArrayList<MediaChoices>> mVideoTask;

    /**
     * Label of the bucket shown in the grid; it is also passed to the grid adapter and the preview
     * screen.
     */
    public String mCurrentFolderName;

    public TextView mCancelView;

    public TextView mConfirmView;

    public TextView mBarCenterView;

    public View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v)
        {
            // Dispatches by view id. The toggle opens or closes the left drawer depending on its
            // current state.
            int id = v.getId();
            if (id == R.id.photo_selector_toggle)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                {
                    mDrawerLayout.closeDrawers();
                }
                else
                {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
            else if (id == R.id.photo_selector_preview_button)
            {
                if (mPhotoAdapter != null)
                {
                    Intent intent = new Intent(VideoSelectActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("PHOTO_FOLDER_NAME", mCurrentFolderName);
                    // The selected-items list is cast to Serializable for the extra, so the
                    // adapter must return a Serializable list or this throws ClassCastException.
                    intent.putExtra("PHOTO_LIST",(Serializable)mPhotoAdapter.getSelectedItems());
                    VideoSelectActivity.this.startActivity(intent);
                }
            }
            else if (id == R.id.photo_selector_complete)
            {
                // If the adapter was never created, the activity finishes without setResult, and
                // the caller receives the default RESULT_CANCELED.
                if (mPhotoAdapter != null)
                {
                    Intent intent = new Intent();
                    intent.putExtra("PHOTO_LIST", (Serializable)mPhotoAdapter.getSelectedItems());
                    VideoSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                }
                VideoSelectActivity.this.finish();
            }
            else if (id == R.id.photo_selector_cancel)
            {
                VideoSelectActivity.this.finish();
            }
        }
    };

    public PhotoGridAdapter.OnSelectionListener mSelectionListener = new PhotoGridAdapter.OnSelectionListener()
    {
        @Override
        public void onSelectionChanged(final List<PhotoEntity> selectionImages)
        {
            // Before the first load has filled PhotoStore, folder counts cannot be computed, so
            // selection changes are ignored.
            if ( !PhotoStore.loading )
            {
                return;
            }
            // A non-empty selection is recounted off the main thread. shutdown after submitting
            // lets that single worker thread exit once the count is done.
            if (selectionImages != null && !selectionImages.isEmpty())
            {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Remaining selections to place; it is reset for each folder so every
                        // folder is scanned.
                        int selectedIndex = selectionImages.size();
                        if (PhotoStore.loading && PhotoStore.photoGroups != null
                            && PhotoStore.photoGroups.size() > 0)
                        {
                            for (MediaChoices folder : PhotoStore.photoGroups)
                            {
                                // Each bucket's count is rebuilt from zero, so items that were
                                // deselected no longer count. Membership is tested with
                                // List.contains, which relies on PhotoEntity equality. For
                                // example, with two selected videos that both live in Camera, the
                                // "all" bucket and Camera each get 2 and every other bucket gets
                                // 0.
                                folder.index = 0;
                                selectedIndex = selectionImages.size();

                                if (selectedIndex > 0)
                                {
                                    List<PhotoEntity> imageList = folder.getPhotos();
                                    if (imageList != null && imageList.size() > 0)
                                    {
                                        for (PhotoEntity temp : imageList)
                                        {
                                            if (selectionImages.contains(temp))
                                            {
                                                folder.index += 1;
                                                selectedIndex -= 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The adapter is updated back on the main thread, after every bucket has
                        // been recounted.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mFolderAdapter.updateItems(PhotoStore.photoGroups);
                            }
                        });
                    }
                });
                executor.shutdown();
            }
            else
            {
                // An empty or null selection needs no scan: every count is reset to 0 directly on
                // the calling thread.
                if (PhotoStore.photoGroups != null && PhotoStore.photoGroups.size() > 0)
                {
                    for (MediaChoices folder : PhotoStore.photoGroups)
                    {
                        folder.index = 0;
                    }
                }
                mFolderAdapter.updateItems(PhotoStore.photoGroups);
            }
        }
    };


    private void handleResult(ActivityResult result)
    {
        new StringBuilder().append("请求结果：").append(result.getResultCode());

        // Only result code 200 triggers a reload. Any other code, including RESULT_OK (-1), is
        // ignored.
        int code = result.getResultCode();

        if (code == 200)
        {
            reloadMedia();
        }
    }

    @SuppressLint("WrongConstant")
    public final void reloadMedia()
    {
        loadMedia();
    }

    @SuppressLint("WrongConstant")
    public final void loadMedia()
    {
        // A load needs either all-files access or storage permission. Without either, a tip is
        // shown and the grid and drawer keep whatever they showed before.
        if (!hasAllFilesAccess() && !hasStoragePermission())
        {
            showMessage(AppConstants.NO_PERMISSION_TIP, false);
            return;
        }

        startActivityWithRecord(this, AppConstants.LOADING_TIP, false, false);

        try
        {
            // Any earlier load is cancelled before mVideoTask is replaced. An exception from
            // cancelling is swallowed, so the new load still starts.
            if (mVideoTask != null)
            {
                mVideoTask.cancelTask();
            }
        }
        catch (Exception e)
        {
            // ignored
        }

        mVideoTask = new VideoLoadTask<Void, ArrayList<MediaChoices>>(new VideoLoadTask.LoadCallback<ArrayList<MediaChoices>>()
        {
            @Override
            public void onCancel()
            {
                resetLastActivity(false);
            }

            @Override
            public void onResult(ArrayList<MediaChoices> foldedList)
            {
                // A null or empty result leaves the views and PhotoStore unchanged, but
                // resetLastActivity(true) still runs. Otherwise bucket 0 is relabelled with the
                // video label, whatever label the task gave it.
                if (foldedList != null && foldedList.size() > 0)
                {
                    MediaChoices imageFolder = foldedList.get(0);
                    imageFolder.label = getString(R.string.label_video);
                    mCurrentFolderName = imageFolder.label;

                    mBarCenterView.setText(mCurrentFolderName);
                    mPhotoAdapter.updatePhotos(imageFolder.getPhotos(), mCurrentFolderName);
                    mFolderAdapter.updateItems(foldedList);
                    // Setting this flag is what lets mSelectionListener start recounting. It is
                    // set only after PhotoStore.photoGroups can be filled from a real result.
                    PhotoStore.loading = true;
                    PhotoStore.photoGroups = foldedList;
                }

                resetLastActivity(true);
            }
        }, this, false).start();
    }

    @Override
    public void onStartupCheck()
    {
        super.onStartupCheck();

        Serializable serializableExtra = getIntent().getSerializableExtra("PHOTO_LIST");
        // An unchecked cast of the incoming extra. When the extra is absent the list is null and
        // the confirm label starts at 0.
        List<PhotoEntity> selectedList = (List<PhotoEntity>)serializableExtra;

        // The grid starts empty; its items arrive only when the load's onResult runs.
        mPhotoAdapter = new PhotoGridAdapter(new ArrayList<PhotoEntity>(), selectedList, this, true);
        mPhotoAdapter.setSelectionListener(mSelectionListener);
        mGridView.setAdapter(mPhotoAdapter);

        // Keeps the confirm label's count in step with the adapter as items are picked or cleared.
        mPhotoAdapter.setCountListener(new PhotoGridAdapter.OnCountChangeListener()
        {
            @Override
            public void onCountChanged(int currentCount)
            {
                if (mConfirmView != null)
                {
                    mConfirmView.setText(AppConstants.CONFIRM_LABEL + "（" + currentCount+ ")");
                }
            }
        });

        int mediaCount = (selectedList == null ? 0 : selectedList.size());
        mConfirmView.setText(AppConstants.CONFIRM_LABEL + "（" + mediaCount + ")");
        mFolderAdapter = new FolderAdapter(this, new ArrayList<>());
        mListView.setAdapter(mFolderAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Closes the drawer without animation, then shows the tapped bucket's items in the
                // grid.
                mDrawerLayout.closeDrawer(Gravity.LEFT, false);

                MediaChoices folder = (MediaChoices)mFolderAdapter.getItem(position);
                mCurrentFolderName = folder.label;
                mBarCenterView.setText(mCurrentFolderName);
                mPhotoAdapter.updatePhotos(folder.getPhotos(), mCurrentFolderName);
            }
        });

        // The first load starts only after both adapters exist, because onResult writes into them.
        reloadMedia();
    }

    @Override
    public void onPrepare()
    {
        super.onPrepare();

        setContentView(R.layout.activity_pick_photo_selector);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.photo_selector_drawerlayout);
        mGridView = (GridView)findViewById(R.id.photo_selector_photos);
        mListView = (ListView)findViewById(R.id.photo_selector_media_lists);

        View toggle = findViewById(R.id.photo_selector_toggle);
        toggle.setOnClickListener(mClickListener);

        mConfirmView = (TextView)findViewById(R.id.photo_selector_complete);
        mBarCenterView = (TextView)findViewById(R.id.photo_selector_center_button);

        mConfirmView.setOnClickListener(mClickListener);

        mCancelView = (TextView)findViewById(R.id.photo_selector_cancel);
        mCancelView.setOnClickListener(mClickListener);

        View preview = findViewById(R.id.photo_selector_preview_button);
        preview.setVisibility(View.GONE);

        // The cancel view is hidden while the drawer is open and shown again once it closes.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);

                if (mCancelView != null)
                {
                    mCancelView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);

                if (mCancelView != null)
                {
                    mCancelView.setVisibility(View.VISIBLE);
                }
            }
        });

        int i = (ScreenUtils.getScreenWidth(this) / 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Result registration happens in onCreate, because the Activity Result API requires a
        // contract to be registered before the activity is started. Returned results are routed to
        // handleResult.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result->{
            handleResult(result);
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            // Cancels a load still in progress when the activity is destroyed. Any exception from
            // cancelling is ignored.
            if (mVideoTask != null)
            {
                mVideoTask.cancelTask();
            }
        }
        catch (Exception e)
        {
            // ignored
        }
    }

}
