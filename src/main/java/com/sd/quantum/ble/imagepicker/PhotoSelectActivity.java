/*
 * Lets the user pick photos from a three-column grid and switch folders through a side drawer.
 * Folders load through ImageLoadTask and are shared in PhotoStore.photoGroups, with
 * PhotoStore.loading set once a non-empty load lands. Each selection change recounts, off the UI
 * thread, how many selected photos each folder holds and refreshes the drawer. The grid's scroll
 * listener records the on-screen rectangle of every visible cell in PhotoStore.thumbnailBounds for
 * the preview's back animation. Confirm returns the selected photos under "PHOTO_LIST", and
 * preview opens PhotoPreviewActivity for the current folder. onPrepare must bind the views before
 * onStartupCheck runs.
 */
package com.sd.quantum.ble.imagepicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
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
import unnamed.PhotoFolderLoader;
import unnamed.PhotoStore;
import unnamed.ScreenUtils;

public class PhotoSelectActivity extends BaseActivity {

    private TextView folderNameText; // 显示当前文件夹名的文本视图
    private PhotoGridAdapter photoAdapter; // 照片网格适配器
    private DrawerLayout drawerLayout; // 抽屉布局
    private GridView gridView; // 照片网格视图
    private TextView confirmButton, cancelButton;
    private ListView favoritesList; // 文件夹列表
    /**
     * Label of the folder shown in the grid, passed to the preview as PHOTO_FOLDER_NAME.
     */
    private String currentFolder; // 当前选中的文件夹名
    private FolderAdapter folderAdapter; // 文件夹列表适配器
    /**
     * Side of each square grid cell in pixels: screen width divided by the three columns.
     */
    private int columnWidth;

    @Override
    public void onStartupCheck() {
        super.onStartupCheck();
        Intent intent = getIntent();
        // Starts with empty lists; the grid is filled when the load callback in loadFolders calls
        // updatePhotos.
        photoAdapter = new PhotoGridAdapter(new ArrayList<>(), new ArrayList<>(), PhotoSelectActivity.this);
        photoAdapter.setSelectionListener(photoListener);

        // 将PhotoAdapter设置给MediaGridView
        gridView.setAdapter(photoAdapter);
        // Example: after two photos are picked the button reads CONFIRM_TEXT followed by "（2)".
        photoAdapter.setCountListener(new PhotoGridAdapter.OnCountChangeListener() {
            @Override
            public void onCountChanged(int count) {
                if (confirmButton != null)
                    confirmButton.setText(AppConstants.CONFIRM_TEXT + "（" + count + ")");
            }
        });
        String info = AppConstants.CONFIRM_TEXT + "（0)";
        confirmButton.setText(info);
        folderAdapter = new FolderAdapter(PhotoSelectActivity.this, new ArrayList<>());
        // 将FolderAdapter设置给ListView
        favoritesList.setAdapter(folderAdapter);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the drawer without animation, then shows the tapped folder's photos under
                // its label.
                drawerLayout.closeDrawer(Gravity.LEFT, false);
                MediaChoices selectedFolder = (MediaChoices) folderAdapter.getItem(position);
                currentFolder = selectedFolder.label;
                folderNameText.setText(currentFolder);
                photoAdapter.updatePhotos(selectedFolder.getPhotos(), currentFolder);
            }
        });
        // Starts the first asynchronous load; the grid stays empty until its callback runs.
        reloadPhotos();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        setContentView(R.layout.activity_photo_select);
        drawerLayout = findViewById(R.id.drawer_layout);
        gridView = findViewById(R.id.media_grid_view);
        favoritesList = findViewById(R.id.lv_folder_favorites);
        findViewById(R.id.folder_container).setOnClickListener(clickListener);
        confirmButton = findViewById(R.id.tv_confirm);
        folderNameText = findViewById(R.id.tv_folder_name);
        confirmButton.setOnClickListener(clickListener);
        cancelButton = findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_preview).setOnClickListener(clickListener);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Cancel is hidden while the drawer is open and shown again when it closes.
                if (cancelButton != null) cancelButton.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (cancelButton != null) cancelButton.setVisibility(View.VISIBLE);
            }
        });
        columnWidth = ScreenUtils.getScreenWidth(this) / 3;
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The count check guards getChildAt(0), which has no child to return when nothing
                // is visible.
                if (visibleItemCount > 0) {
                    // 清空之前存储的边界数据，避免过时数据干扰计算
                    PhotoStore.thumbnailBounds.clear();
                    // 网格固定为3列，每项按边长为 columnWidth 的正方形计算
                    int columnCount = 3;
                    // 顶部基准：GridView 自身顶部 + 第一个可见子项的顶部偏移
                    int topBase = view.getTop() + view.getChildAt(0).getTop();
                    int endIndex = firstVisibleItem + visibleItemCount;
                    // 遍历可见项，计算每个可见项的边界
                    for (int index = firstVisibleItem; index < endIndex; index++) {
                        // 计算项相对于网格可见区域的位置（行列索引）
                        int columnIndex = (index - firstVisibleItem) % columnCount;
                        int rowIndex = (index - firstVisibleItem) / columnCount;

                        // 计算边界的左、上、右、下坐标
                        int left = columnIndex * columnWidth;
                        int top = topBase + (rowIndex * columnWidth);
                        int right = left + columnWidth;
                        int bottom = top + columnWidth;

                        // 创建当前项的边界对象，以索引为键存入
                        Rect bounds = new Rect(left, top, right, bottom);
                        // Keyed by the item's absolute position in the grid adapter.
                        PhotoStore.thumbnailBounds.put(index, bounds);
                    }
                }
            }

        });
    }

    // 点击事件监听器
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cancel finishes without setting a result.
            if (id != R.id.tv_cancel) {
                if (id == R.id.folder_container) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                } else if (id == R.id.tv_confirm) {
                    //确认回调
                    if (photoAdapter != null) {
                        Intent intent = new Intent();
                        // The same "PHOTO_LIST" key is read by PhotoPreviewActivity and written by
                        // ReturnResultRunnable.
                        intent.putExtra("PHOTO_LIST", (Serializable) photoAdapter.getSelectedItems());
                        setResult(RESULT_OK, intent);
                    }
                    // Finishes even when the adapter is null, in which case no result is set.
                    finish();
                } else if (id == R.id.tv_preview) {
                    //预览当前文件夹
                    if (photoAdapter != null) {
                        Intent intent = new Intent(PhotoSelectActivity.this, PhotoPreviewActivity.class);
                        // The preview fetches its photos from PhotoStore with this name.
                        intent.putExtra("PHOTO_FOLDER_NAME", currentFolder);
                        intent.putExtra("PHOTO_LIST", (Serializable) photoAdapter.getSelectedItems());
                        startActivity(intent);
                    }
                }
            } else {
                finish();
            }
        }
    };

    /**
     * Stores each folder's count of selected photos in MediaChoices.index, then hands the folder
     * list to the drawer adapter.
     */
    PhotoGridAdapter.OnSelectionListener photoListener = new PhotoGridAdapter.OnSelectionListener() {
        @Override
        public void onSelectionChanged(List<PhotoEntity> selectedItems) {


            // Ignores changes until a load has filled PhotoStore.photoGroups and set loading.
            if (!PhotoStore.loading)
                return;

            if (selectedItems != null && !selectedItems.isEmpty()) {

                // A new single-thread executor is created on every selection change and shut down
                // after its one count; the counting runs off the UI thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        //剩余待统计的选中数量
                        int selectedCount = selectedItems.size();
                        if (PhotoStore.loading && PhotoStore.photoGroups != null && PhotoStore.photoGroups.size() > 0) {
                            // Example: selection {a, b}, folder "all" holds a, b and c so its
                            // index is 2, and a folder holding only a gets 1.
                            for (MediaChoices choices : PhotoStore.photoGroups) {
                                choices.index = 0;
                                selectedCount = selectedItems.size();
                                if (selectedCount <= 0) {
                                    continue;
                                }
                                List<PhotoEntity> photos = choices.getPhotos();
                                if (photos != null && photos.size() > 0) {
                                    for (PhotoEntity entity : photos) {
                                        // 检查当前照片是否存在于选中列表中
                                        if (selectedItems != null && selectedItems.contains(entity)) {
                                            // 存在则有效数量+1
                                            choices.index = choices.index + 1;
                                            // A photo that appears in several folders, such as the
                                            // "all" group, also decrements the count each time it
                                            // is found; the count is reset for each folder.
                                            selectedCount--;
                                        }
                                    }
                                }
                            }
                        }
                        // The drawer adapter touches views, so the update is posted back to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                folderAdapter.updateItems(PhotoStore.photoGroups);
                            }
                        });
                    }
                });
                // shutdown lets the queued count finish and then releases the thread.
                executor.shutdown();
            } else {
                //未选中任何资源，设置为初始状态，避免遍历查找
                if (PhotoStore.photoGroups != null && !PhotoStore.photoGroups.isEmpty()) {
                    // With nothing selected every count is reset to 0 on the UI thread, with no
                    // scan.
                    for (MediaChoices mediaChoices : PhotoStore.photoGroups) {
                        mediaChoices.index = 0;
                    }
                }
                folderAdapter.updateItems(PhotoStore.photoGroups);
            }
        }
    };

    /**
     * Lets ReturnResultRunnable check that the grid adapter exists before returning a result.
     */
    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    private void handleCameraResult(ActivityResult result) {
        new StringBuilder().append("请求结果：").append(result.getResultCode());
        // Reloads the folders only for result code 200.
        if (result.getResultCode() == 200) {
            reloadPhotos();
        }
    }

    /**
     * Acts only on RESULT_OK with both storage permissions granted. It rescans the folders, merges
     * their first photos into the stored groups, and 800 ms later returns the first scanned
     * folder's photos.
     */
    private void onPickerResult(ActivityResult result) {
        if (result == null)
            return;

        if (result.getResultCode() != RESULT_OK)
            return;

        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<MediaChoices> folders = PhotoFolderLoader.scanFolders(this);
        //返回内容
        if (folders != null && folders.size() > 0) {

            mergeSelections(folders);

            // 延迟返回结果并关闭页面
            Runnable task = new ReturnResultRunnable(PhotoSelectActivity.this, folders);
            // A Handler made with no arguments posts to the calling thread's looper, so the
            // delayed task runs on the thread that delivered the result.
            Handler handle = new Handler();
            handle.postDelayed(task, 800);
        }
    }

    /**
     * 合并选中的媒体项到当前列表
     * 将每个文件夹的第一项插入到同名的已有文件夹开头，已在开头时不重复添加
     */
    public final void mergeSelections(List<MediaChoices> result) {
        // Before any load has finished there are no stored groups to merge into, so a full load
        // runs instead.
        if (!PhotoStore.loading) {
            loadFolders();
            return;
        }
        if (result != null && !result.isEmpty()) {
            // Merge new selections while maintaining original selections
            for (int index = 0; index < result.size(); index++) {
                MediaChoices newSelection = result.get(index);
                String folder = newSelection.label;
                List<PhotoEntity> entities = newSelection.getPhotos();
                if (folder == null || entities == null || entities.size() <= 0) {
                    continue;
                }

                // Only the first photo of each scanned folder is used; it goes to the head of
                // every stored group with the same label. Example: scanned "Camera" starts with p9
                // and the stored list is [p1, p2], so it becomes [p9, p1, p2]; a second merge adds
                // nothing because p9 is already first. The check relies on PhotoEntity.equals.
                PhotoEntity entity = entities.get(0);
                for (int i = 0; i < PhotoStore.photoGroups.size(); i++) {
                    MediaChoices existItem = PhotoStore.photoGroups.get(i);
                    if (folder.equals(existItem.label)) {
                        List<PhotoEntity> existPhotos = existItem.getPhotos();
                        if (existPhotos != null) {
                            if (existPhotos.size() == 0 || !entity.equals(existPhotos.get(0))) {
                                existPhotos.add(0, entity);
                            }
                        }
                    }
                }
            }
            // Update UI
            reloadPhotos();
        }

    }

    // 重新加载照片列表
    @SuppressLint("WrongConstant")
    public final void reloadPhotos() {
        loadFolders();
    }

    /**
     * 加载文件夹列表
     *
     * 加载流程：
     * 1. 检查存储权限，无权限则显示提示并终止加载
     * 2. 显示加载中提示
     * 3. 取消之前可能存在的加载任务
     * 4. 启动新的加载任务，通过回调处理加载结果
     */
    @SuppressLint("WrongConstant")
    public final void loadFolders() {
        // 检查应用是否拥有存储权限
        if (!hasAllFilesAccess() && !hasStoragePermission()) {
            //没有权限时提示并返回
            showMessage(AppConstants.PERMISSION_TIP, false);
            // Stops before showing the loading tip or touching the running task.
            return;
        }

        startActivityWithRecord(this, AppConstants.LOADING_TIP, false, false);

        try {
            // 取消之前可能存在的加载任务
            if (loadTask != null) {
                // Cancels the earlier task so its callback cannot overwrite the grid with older
                // data; exceptions from cancelling are ignored.
                loadTask.cancelLoad();
            }
        } catch (Exception e) {
            // 忽略取消过程中可能出现的异常
        }

        // 创建并启动新的图片加载任务，设置回调处理加载结果
        loadTask = new ImageLoadTask<Void, ArrayList<MediaChoices>>(new ImageLoadTask.ImageLoadCallback<ArrayList<MediaChoices>>() {
            @Override
            public void onResult(ArrayList<MediaChoices> gallery) {
                // 加载结果不为空且有文件夹数据
                if (gallery != null && gallery.size() > 0) {
                    // The first group is treated as the all-photos folder and relabelled with the
                    // localized all_format string.
                    MediaChoices allMedia = gallery.get(0);
                    allMedia.label = getString(R.string.all_format);
                    // 设置当前选中的文件夹为"全部"
                    currentFolder = allMedia.label;
                    // 更新文件夹名称显示
                    folderNameText.setText(currentFolder);
                    // 更新主界面照片列表
                    photoAdapter.updatePhotos(allMedia.getPhotos(), currentFolder);
                    // 更新文件夹列表适配器数据
                    folderAdapter.updateItems(gallery);
                    // The flag and the shared groups are set only for a non-empty result, so an
                    // empty load leaves the selection counting disabled.
                    PhotoStore.loading = true;
                    PhotoStore.photoGroups = gallery;
                }
                // Called on every completed load, empty or not; a cancelled load calls it with
                // false instead.
                resetLastActivity(true);
            }

            @Override
            public void onCancel() {
                resetLastActivity(false);
            }
        }, PhotoSelectActivity.this, false).startLoad();
    }

    // 图片加载任务实例
    private ImageLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both result callbacks are registered in onCreate, before the activity starts.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickerResult);
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleCameraResult);
    }

    // onDestroy() 重写（资源释放）
    @Override
    public void onDestroy() {
        // 销毁Activity时取消图片加载任务
        try {
            // Cancels the running load so its callback does not update views after the activity is
            // destroyed.
            if (loadTask != null) {
                loadTask.cancelLoad();
            }
        } catch (Exception e) {
            // 忽略取消过程中可能出现的异常
        }

        super.onDestroy();
    }

}
