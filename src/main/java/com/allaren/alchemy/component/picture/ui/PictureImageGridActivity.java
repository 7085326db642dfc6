/*
 * Shows the device's images or videos grouped into folders in a grid, lets the user pick some,
 * take new ones with the camera, and crop or compress them, then returns the picks to the caller
 * as a parcelable list under "result". initData wires the views and starts the storage-permission
 * request; once it is granted, loadFolders runs a MediaLoadTask whose deliverResult stores the
 * folders and calls refreshFolder, which pushes the chosen folder's media into MediaGridAdapter.
 * Taps, camera captures, crop results and preview confirmations all end in finishWithResult,
 * sometimes through compressThenFinish first. The folders, folderName, cameraPath and
 * selectedMedias fields are shared by these paths, and the PictureFolderHolder singleton shares
 * the folders with other screens until onDestroy clears it.
 */
package com.allaren.alchemy.component.picture.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.component.picture.adapter.MediaGridAdapter;
import com.allaren.alchemy.component.picture.compress.PictureCompressor;
import com.allaren.alchemy.component.picture.compress.PictureCropImageActivity;
import com.allaren.alchemy.component.picture.loader.MediaLoadTask;
import com.allaren.alchemy.component.picture.loader.PictureFolderHolder;
import com.allaren.alchemy.component.picture.loader.PictureMediaHolder;
import com.allaren.alchemy.component.picture.model.MediaFolder;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.picture.model.TimestampValue;
import com.allaren.alchemy.component.picture.model.Timestamped;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PictureImageGridActivity extends PictureBaseActivity implements View.OnClickListener, MediaGridAdapter.MediaGridListener, AlbumPopupWindow.OnAlbumSelectListener {

    public final String TAG = PictureImageGridActivity.class.getSimpleName();

    private TextView tv_img_num, tv_title, tv_ok;
    private RecyclerView recyclerView;
    private MediaGridAdapter adapter;
    private View id_ll_ok;
    private View id_preview;
    private TextView stickyHeader;
    /**
     * cameraPath holds the output file of the last camera intent and must still be set when
     * request 99 returns, so it is saved and restored across recreation; folderName is the folder
     * on screen, where null falls back to the first folder.
     */
    private String cameraPath, folderName;
    private RelativeLayout rl_bottom;
    private View iv_degree_arrow;//向上|向下箭头

    /**
     * Index 0 is treated as the all-media folder: refreshFolder shows the camera tile only there,
     * and handleCameraResult updates it for every capture.
     */
    private List<MediaFolder> folders = new ArrayList<>();
    /**
     * Kept so that loadFolders never starts a second loader while one runs, and so that
     * releaseResources can cancel it.
     */
    private MediaLoadTask loadTask;

    @Override
    protected boolean hasTitleBar() {
        // The title bar is used only where immersive mode is supported.
        return UiUtils.isImmersiveSupported(this);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_image_grid;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        stickyHeader = findViewById(R.id.stickeyHeader);
        recyclerView = findViewById(R.id.recycler_view);
        // Item changes never resize the RecyclerView itself, so it can skip a full relayout when
        // the adapter content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollingTouchSlop(10);
        rl_bottom = findViewById(R.id.rl_bottom);
        tv_title = findViewById(R.id.tv_title);
        tv_ok = findViewById(R.id.tv_ok);
        id_ll_ok = findViewById(R.id.id_ll_ok);
        id_ll_ok.setOnClickListener(this);
        id_preview = findViewById(R.id.id_preview);
        tv_img_num = findViewById(R.id.tv_img_num);
        iv_degree_arrow = findViewById(R.id.iv_degree_arrow);
        id_preview.setOnClickListener(this);
        findViewById(R.id.picture_left_back).setOnClickListener(this);
        // The camera app's result can arrive in a recreated instance, so the pending output path
        // is restored here before onActivityResult needs it.
        if (savedInstanceState != null)
            cameraPath = savedInstanceState.getString("CameraPath");

        // Starts the storage-permission flow; the folders are loaded only after a grant, so until
        // then the grid shows whatever the holder already cached.
        PictureImageGridPermissions.requestPermissions(this);

        // Folders cached in the holder let the grid show content before loading finishes; a null
        // list is replaced by an empty one so the loops below never meet null.
        folders = PictureFolderHolder.getInstance().getFolders();
        if (folders == null) folders = new ArrayList<>();

        // Mode 1 with preview enabled shows the preview button, except for type 2 (video). Mode 2
        // hides the whole bottom bar, because a tap in that mode returns at once (see
        // onMediaClick). Every other case hides only the preview button.
        if (config.isEnablePreview() && config.getSelectMode() == 1) {
            if (config.getType() == 2) {
                id_preview.setVisibility(View.GONE);
            } else {
                id_preview.setVisibility(View.VISIBLE);
            }
        } else if (config.getSelectMode() == 2) {
            rl_bottom.setVisibility(View.GONE);
        } else {
            id_preview.setVisibility(View.GONE);
        }

        adapter = new MediaGridAdapter(this, recyclerView, config.isShowCamera(), config.getMaxSelectCount(), config.getSelectMode(), config.isEnablePreview(), config.isEnablePreviewVideo(), checkBoxRes, config.isShowIndex());
        adapter.setSelectedMedias(selectedMedias);
        adapter.setListener(this);
        // Must run after the adapter is built, because refreshFolder calls the adapter's setters.
        refreshFolder();
        // With, for example, 4 columns, an item of view type 3 spans all 4 cells and every other
        // item spans 1.
        final GridLayoutManager manager = new GridLayoutManager(this, config.getColumnCount());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型为3的条目占满整行
                return adapter.getItemViewType(position) == 3 ? config.getColumnCount() : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // Drives the floating date header: one probe finds the row just below the header, a second
        // finds the top row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The probe x sits 20dp in from the left edge, inside the first column.
            int touchX = AndroidUtils.dpToPx(20.0F);
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 悬浮日期头跟随列表滚动
                View view = recyclerView.findChildViewUnder(touchX, stickyHeader.getMeasuredHeight() + 1);
                // A child tagged 0 that slides under the header pushes the header up by its
                // overlap. For example, with a 40px header and the child's top at 25, the
                // translation is -15. Once that top reaches 0 or above, or the child is tagged 1,
                // the header snaps back to 0.
                if (view != null && view.getTag() != null) {
                    int tag = (Integer) view.getTag();
                    int offsetY = view.getTop() - stickyHeader.getMeasuredHeight();
                    if (tag == 0) {
                        if (view.getTop() > 0) {
                            stickyHeader.setTranslationY(offsetY);
                        } else {
                            stickyHeader.setTranslationY(0);
                        }
                    } else if (tag == 1) {
                        stickyHeader.setTranslationY(0);
                    }
                }
                // The top row's content description must hold a decimal timestamp, because
                // Long.valueOf parses it. The header is reformatted only when this timestamp
                // differs from the one cached in the header's tag, so most scroll frames skip the
                // formatting.
                View topRow = recyclerView.findChildViewUnder(touchX, 5);
                if (topRow != null && topRow.getContentDescription() != null) {
                    Long newTimestamp = Long.valueOf(String.valueOf(topRow.getContentDescription()));
                    Long oldTimestamp = (Long) stickyHeader.getTag();
                    if (oldTimestamp == null || oldTimestamp.longValue() != newTimestamp.longValue()) {
                        stickyHeader.setText(StringUtils.formatDateWithLabel(newTimestamp));
                        stickyHeader.setTag(newTimestamp);
                    }
                }
            }
        });
        // Sets the button state for any media that were already selected when the screen opened.
        updateOkButton();

        // 通过事件同步已选中的媒体
        addSubscription(RxBus.getInstance().toObservable(PictureMediaHolder.class)
                .subscribe(pictureMediaHolder -> {
                    // A PictureMediaHolder posted on RxBus replaces the selection. The clear and
                    // addAll calls change the list in place, so the list handed to the adapter
                    // stays the same object. A null list is ignored.
                    List<PictureMedia> medias = pictureMediaHolder.getPictures();
                    if (medias != null) {
                        selectedMedias.clear();
                        selectedMedias.addAll(medias);
                        adapter.notifyDataSetChanged();
                        updateOkButton();
                    }
                }));
    }

    @Override
    public void startCamera() {
        // Type 1 takes a photo, type 2 records a video, and any other type does nothing.
        switch (config.getType()) {
            case 1:// 拍照
                takePhoto();
                break;
            case 2:// 录视频
                recordVideo();
                break;
        }
    }

    @Override
    public void onAlbumSelected(String folderName, List<PictureMedia> medias) {
        // Choosing the folder already on screen does nothing. The folder's media is looked up by
        // name in refreshFolder, not taken from the medias argument. Shifting the header 200px up
        // keeps it out of view until the scroll listener positions it again.
        if (this.folderName == null || !this.folderName.equals(folderName)) {
            this.folderName = folderName;
            refreshFolder();
            stickyHeader.setTranslationY(-200);
        }
    }

    @Override
    public void onSelectionChanged(List<PictureMedia> medias) {
        updateOkButton();
    }

    /**
     * For example, with folders [All, Camera, Shots] and folderName "Camera", index is 1 and the
     * camera tile is hidden. With a null name nothing matches, because equals(null) is false, so
     * index ends at folders.size() and the fallback below resets it to 0 and picks All.
     */
    private void refreshFolder() {
        int index = 0;
        MediaFolder folder = null;
        for (MediaFolder f : folders) {
            if (f.getName().equals(folderName)) {
                folder = f;
                break;
            }
            index++;
        }
        if (folder == null && folders.size() > 0) {
            folder = folders.get(0);
            index = 0;
        }
        // An empty or null name shows the localized "all images" or "all videos" title for types 1
        // and 2; any other type leaves the title unchanged.
        if (folderName != null && !"".equals(folderName)) {
            tv_title.setText(folderName);
        } else {
            switch (config.getType()) {
                case 1:// 图片
                    tv_title.setText(getString(R.string.picture_all_image));
                    break;
                case 2:// 视频
                    tv_title.setText(getString(R.string.picture_all_video));
                    break;
            }
        }
        adapter.setShowCamera(index == 0 && config.isShowCamera());
        if (folder != null) adapter.setMedias(folder.getMedia());

        // Publishes the shown folder, or null when there are no folders, for other screens that
        // read the holder.
        PictureFolderHolder.getInstance().setCurrentFolder(folder);

        // Jumps back to the top so that the header can take its text from the first item, if that
        // item carries a timestamp.
        recyclerView.scrollToPosition(0);
        Timestamped value = adapter.getItems().get(0);
        if (value instanceof TimestampValue) {
            stickyHeader.setText(StringUtils.formatDateWithLabel(value.getTimestamp()));
        }
    }

    @Override
    public void onMediaClick(PictureMedia picture, int position, View v) {
        // Media type 1 is an image and type 2 a video. The position passed to the preview is the
        // index in the adapter's media list, and it becomes the preview's start index.
        List<PictureMedia> images = adapter.getMedias();
        int type = picture.getMediaType();
        switch (type) {
            case 1:
                // 单选模式下的图片：裁剪、压缩或直接返回；其他模式跳到预览界面
                if (config.getSelectMode() == 2) {
                    if (config.isEnableCrop()) {
                        startCrop(picture);
                    } else {
                        ArrayList<PictureMedia> result = AndroidUtils.asList(new PictureMedia(picture.getPath(), type));
                        if (config.isEnableCompress()) {
                            compressThenFinish(result);
                        } else {
                            finishWithResult(result);
                        }
                    }
                } else {
                    // The preview is started with request 101, and its OK result confirms the
                    // whole selection in onActivityResult.
                    Intent previewIntent = new Intent(instance, PicturePreviewActivity.class);
                    previewIntent.putExtra("position", position);
                    previewIntent.putExtra("function_config", config);
                    startActivityForResult(previewIntent, 101);
                    animateAlphaIn();
                }
                break;
            case 2:
                // In mode 2 a video is returned at once, uncompressed. In other modes it is only
                // played through openActivity, which expects no result.
                if (config.getSelectMode() == 2) {
                    ArrayList<PictureMedia> result = AndroidUtils.asList(new PictureMedia(picture.getPath(), type));
                    finishWithResult(result);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("video_path", picture.getPath());
                    bundle.putParcelable("function_config", config);
                    openActivity(PictureVideoPlayActivity.class, bundle);

                    animateAlphaIn();
                }
                break;
        }
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showStorageRationale(PermissionRequest request) {
        // The dialog receives the request, so it can continue or cancel the permission prompt.
        UiUtils.showRationaleDialog(this, "需要存储卡读取权限才能读取相册", request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down exit animation runs after the base class has handled the back press.
        animateDownOut();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the base handler or any branch runs.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.picture_left_back) {
            onBackPressed();
        } else if (id == R.id.id_preview) {
            // Opens the preview on the selected items only, starting at 0. It shares request code
            // 101 with onMediaClick, so OK from either preview confirms the selection.
            Intent previewIntent = new Intent(instance, PicturePreviewActivity.class);
            previewIntent.putExtra("position", 0);
            previewIntent.putExtra("function_config", config);
            previewIntent.putExtra("preview_select", true);
            startActivityForResult(previewIntent, 101);
            animateAlphaIn();
        } else if (id == R.id.id_ll_ok) {
            confirmSelection();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared holder and cancels the loader before the base teardown.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the helper that calls the annotated permission handlers.
        PictureImageGridPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CameraPath", cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 99 is a camera capture, 100 a crop and 101 a preview. Results other than
        // RESULT_OK are ignored, so a cancelled capture leaves the cameraPath file unused.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                handleCameraResult();
            } else if (requestCode == 100) {
                handleCropResult(data);
            } else if (requestCode == 101) {
                confirmSelection();
            }
        }
    }

    /**
     * Reads the file at cameraPath, which takePhoto or recordVideo set before launching the
     * camera.
     */
    private void handleCameraResult() {
        File mediaFile = new File(cameraPath);
        // Asks the media scanner to index the new file so that other gallery apps can see it.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(mediaFile)));
        // 单选 && 拍完后直接返回
        if (config.getSelectMode() == 2) {
            PictureMedia picture = new PictureMedia(cameraPath, config.getType());
            // Crop and compression apply only to photos (type 1); a video in mode 2 is returned as
            // it is.
            if (config.isEnableCrop() && config.getType() == 1) {
                startCrop(picture);
            } else if (config.isEnableCompress() && config.getType() == 1) {
                List<PictureMedia> list = AndroidUtils.asList(picture);
                compressThenFinish(list);
            } else {
                // 不裁剪
                List<PictureMedia> list = AndroidUtils.asList(picture);
                finishWithResult(list);
            }
        } else {
            int duration;
            // The video duration is read from the file's metadata in milliseconds; an
            // IllegalArgumentException leaves it at 0, and the retriever is released either way.
            if (config.getType() == 2) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mediaFile.getPath());
                    duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    duration = 0;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // For photos, the duration field gets the first ten digits of the millisecond
                // clock, which is the time in whole seconds: for example, 1234567890123 becomes
                // 1234567890.
                duration = Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(0, 10));
            }
            // Guarantees that folders.get(0) exists further down.
            ensureAllFolder(folders);
            // 生成新拍照片或视频对象,加入列表
            PictureMedia picture = new PictureMedia(mediaFile.getPath(), System.currentTimeMillis(), duration, config.getType());

            // The new file goes first in its directory's folder, which is created and added to
            // folders if none matches; the folder count grows by one and the file becomes the
            // cover.
            MediaFolder folder = getImageFolder(picture.getPath(), folders);// 获取图片或视频路径文件夹
            folder.getMedia().add(0, picture);
            folder.setCount(folder.getCount() + 1);
            folder.setCoverPath(picture.getPath());
            folder.setMediaType(config.getType());
            // 更新全部媒体的文件夹
            MediaFolder folderAll = folders.get(0);
            folderAll.setCoverPath(picture.getPath());
            folderAll.setMediaType(config.getType());
            List<PictureMedia> allMedias = folderAll.getMedia();
            // When the all-media folder already holds 100 entries, its last entry is dropped
            // first.
            if (allMedias.size() >= 100) {// 如果已经有100条记录了
                allMedias.remove(allMedias.size() - 1);
            }

            // The adapter's current list gets the new item at its top and then becomes the
            // all-media folder's list, and the count is recomputed from that list's size.
            List<PictureMedia> currentMedias = adapter.getMedias();

            currentMedias.add(0, picture);
            folderAll.setMedia(currentMedias);
            folderAll.setCount(folderAll.getMedia().size());
            // 选择数未达上限时加入选中集合
            if (adapter.getSelectedMedias().size() < config.getMaxSelectCount()) {
                selectedMedias.add(picture);
                adapter.notifySelectionChanged();
            }
            adapter.setMedias(currentMedias);

            onSelectionChanged(selectedMedias);
        }
    }

    private void handleCropResult(Intent data) {
        // A crop result without data is ignored without feedback.
        if (data == null) return;
        String oldPath = data.getStringExtra("path");
        String newPath = data.getStringExtra("resultPath");

        PictureMedia selectedPicture = null;

        // Both extras are needed. If the source path matches a grid item, that item receives the
        // crop path; otherwise a new object is built from the two paths. Either way a single item
        // is returned.
        if (oldPath != null && newPath != null) {
            for (PictureMedia media : adapter.getMedias()) {
                if (oldPath.equals(media.getPath())) {
                    media.setCropPath(newPath);
                    selectedPicture = media;
                    break;
                }
            }
            if (selectedPicture == null) {
                selectedPicture = new PictureMedia(oldPath, config.getType());
                selectedPicture.setCropPath(newPath);
            }
            returnMediaResult(selectedPicture);
        } else {
            ToastUtil.show("图片裁切失败！");
        }
    }

    // 没有任何文件夹时补上"全部"文件夹
    private void ensureAllFolder(List<MediaFolder> folders) {
        // Only an empty list gets the folder. Its name comes from the type, and any type other
        // than 1 or 2 leaves the name empty.
        if (folders.size() == 0) {
            MediaFolder folderAll = new MediaFolder();
            String name = "";
            switch (config.getType()) {
                case 1:
                    name = getString(R.string.picture_all_image);
                    break;
                case 2:
                    name = getString(R.string.picture_all_video);
                    break;
            }
            folderAll.setName(name);
            folderAll.setDirPath("");
            folderAll.setCoverPath("");
            folderAll.setMediaType(config.getType());
            folders.add(folderAll);
        }
    }

    protected void startCrop(PictureMedia media) {
        // A media object that already has a crop path is returned as it is, without cropping
        // again.
        String cutPath = media.getCropPath();
        if (cutPath != null) {
            returnMediaResult(media);
        } else {
            Intent intent = new Intent(App.appContext, PictureCropImageActivity.class);
            intent.putExtra("path", media.getPath());
            int size = config.getOutputWidth();
            // The output goes to a cache path with a suffix that depends on the size: for example,
            // an output width of 800 gives "_crop_800.jpg". The crop screen also receives that
            // width as its target size.
            String croppedPath = CacheUtils.getCachedFilePath(this, media.getPath(), "_crop_" + size + ".jpg");
            intent.putExtra("resultPath", croppedPath);
            intent.putExtra("targetSize", size);
            startActivityForResult(intent, 100);
            overrideOpenTransition();
        }
    }

    public void returnMediaResult(PictureMedia media) {
        // Wraps the single item in a list so that it takes the same return path as a multiple
        // selection.
        List<PictureMedia> list = AndroidUtils.asList(media);
        finishWithResult(list);
    }

    public void finishWithResult(List<PictureMedia> list) {
        // The result is written into the launching intent, so the caller's original extras come
        // back with the "result" list.
        Intent intent = getIntent();
        intent.putParcelableArrayListExtra("result", AndroidUtils.toArrayList(list));
        setResult(RESULT_OK, intent);
        finish();
        animateDownOut();
    }

    /**
     * Matches folders by directory name only, so two directories with the same name share one
     * MediaFolder. A new folder is added to the given list and returned.
     */
    private MediaFolder getImageFolder(String path, List<MediaFolder> folders) {
        File imageFile = new File(path);
        File folderFile = imageFile.getParentFile();

        for (MediaFolder folder : folders) {
            if (folder.getName().equals(folderFile.getName())) {
                return folder;
            }
        }
        MediaFolder newFolder = new MediaFolder();
        newFolder.setName(folderFile.getName());
        newFolder.setDirPath(folderFile.getAbsolutePath());
        newFolder.setCoverPath(path);
        folders.add(newFolder);
        return newFolder;
    }

    private void compressThenFinish(List<PictureMedia> medias) {
        // Null or empty input returns at once, without showing the dialog or finishing.
        if (medias == null || medias.size() == 0) {
            return;
        }

        showDialog(false);

        // Compression runs asynchronously; its callback closes the dialog and finishes with the
        // compressed list instead of the input list.
        PictureCompressor.compressAsync(new PictureCompressor.CompressConfig(medias, config.getOutputWidth(), config.getOutputHeight(), config.getCompressMode()), compressed -> {
            dismissDialog();
            finishWithResult(compressed);
        });
    }

    protected void confirmSelection() {
        List<PictureMedia> list = adapter.getSelectedMedias();

        // Compression applies only to images (type 1); video selections are returned as they are.
        if (config.isEnableCompress() && config.getType() == 1) {
            compressThenFinish(list);
        } else {
            finishWithResult(list);
        }
    }

    public void updateOkButton() {
        // With selections, both buttons are fully opaque and enabled, and the count shows as, for
        // example, "(3)". With none, they are dimmed to half opacity, disabled and the count is
        // hidden.
        if (selectedMedias.size() != 0) {
            id_preview.setAlpha(1.0f);
            tv_ok.setEnabled(true);
            id_ll_ok.setEnabled(true);
            tv_ok.setAlpha(1.0f);
            id_preview.setEnabled(true);
            tv_img_num.setVisibility(View.VISIBLE);
            tv_img_num.setText(String.format(Locale.getDefault(), "(%d)", selectedMedias.size()));
            tv_ok.setText(config.getDoneText());
        } else {
            tv_ok.setEnabled(false);
            id_ll_ok.setEnabled(false);
            id_preview.setAlpha(0.5f);
            id_preview.setEnabled(false);
            tv_ok.setAlpha(0.5f);
            tv_img_num.setVisibility(View.GONE);
            tv_ok.setText("请选择");
        }
    }

    public void takePhoto() {
        // Does nothing if no app can handle the capture intent.
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            File cameraFile = CacheUtils.createMediaFile(this, "", config.getType());
            // The path is recorded before launching, because handleCameraResult reads it when
            // request 99 returns.
            cameraPath = cameraFile.getAbsolutePath();
            String authority = getPackageName() + ".provider";
            // On API 23 and above the file is shared as a FileProvider content URI under the
            // authority "<package>.provider", which must match a provider declared by the app;
            // older versions pass a plain file URI.
            Uri imageUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? FileProvider.getUriForFile(instance, authority, cameraFile) : Uri.fromFile(cameraFile);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePhotoIntent, 99);
        }
    }

    public void recordVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            File cameraFile = CacheUtils.createMediaFile(this, "", config.getType());
            cameraPath = cameraFile.getAbsolutePath();
            String authority = getPackageName() + ".provider";
            Uri imageUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? FileProvider.getUriForFile(instance, authority, cameraFile) : Uri.fromFile(cameraFile);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Unlike takePhoto, adds the duration limit and quality from the config to the capture
            // intent.
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getVideoDurationLimit());
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, config.getVideoQuality());
            startActivityForResult(takeVideoIntent, 99);
        }
    }

    public void showDirectory(final View anchor) {
        // Repeat taps on the anchor are dropped, so a second popup is not opened over the first.
        if (UiUtils.isRepeatClick(anchor)) {
            return;
        }
        AlbumPopupWindow popup = new AlbumPopupWindow(this, folders, selectedMedias, config.getType());

        int[] loc = new int[2];
        ((View) anchor.getParent()).getLocationOnScreen(loc);

        // The popup fills the screen below the anchor's parent: for example, a 1920px screen, a
        // parent top at 100 and a parent height of 150 give a popup height of 1670.
        int h = UiUtils.getScreenHeight() - loc[1] - ((View) anchor.getParent()).getHeight();
        popup.setHeight(h);

        popup.setSelectListener(this);
        popup.setOnDismissListener(() -> {
            // The arrow turns from 0 to 180 degrees on opening and back on dismissal; fillAfter
            // keeps the final angle after each animation.
            RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            iv_degree_arrow.startAnimation(rotateAnimation);
        });
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        iv_degree_arrow.startAnimation(rotateAnimation);
        popup.showAsDropDown((View) anchor.getParent());
    }

    protected void releaseResources() {
        // Clears the folders the holder shares, then cancels the loader with interruption if it is
        // still running.
        PictureFolderHolder.getInstance().clear();

        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        }
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void loadFoldersWithPermission() {
        loadFolders();
    }

    @SuppressLint("StaticFieldLeak")
    protected void loadFolders() {
        // A new loader starts only when none exists or the previous one has finished or was
        // cancelled. The anonymous subclass keeps a reference to the activity, hence the
        // StaticFieldLeak suppression.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask.isCancelled()) {
            showLoading();
            loadTask = new MediaLoadTask(this, config.getType(), config.isEnableGif()) {
                @Override
                protected void deliverResult(ArrayList<MediaFolder> result) {
                    super.deliverResult(result);

                    // An empty or null result keeps the current folders and grid, and the dialog
                    // is dismissed in both cases.
                    if (result != null && result.size() > 0) {
                        folders = result;
                        refreshFolder();
                        PictureFolderHolder.getInstance().setFolders(result);
                    }
                    dismissDialog();
                }
            };
            // The thread-pool executor lets the load run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStoragePermissionDenied() {
        // Shown when the user denies the storage permissions.
        ToastUtil.show("需要存储卡权限才能选择照片1！", 0, 500L);
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStoragePermissionNeverAskAgain() {
        // Shown when the user has chosen never to be asked again; the dialog offers a way to the
        // settings.
        UiUtils.showConfirmDialog(this, "需要存储卡权限才能选择照片，去设置一下？", false);
    }
}
