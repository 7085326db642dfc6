/*
 * Captures a photo or video with the system camera app and hands the result back to the activity
 * that launched this one. initView only requests permissions, and startCamera picks image or video
 * capture from the configured type. Both kinds of capture write to a cache file whose path is kept
 * in capturePath, which is saved and restored across recreation. onActivityResult sends a
 * successful capture to onPhotoCaptured, which for images may crop through a second activity or
 * compress asynchronously. The successful branches end in returnResult, and any non-OK result
 * finishes without setting a result.
 */
package com.allaren.alchemy.component.picture.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.allaren.alchemy.App;
import com.allaren.alchemy.component.picture.compress.PictureCompressor;
import com.allaren.alchemy.component.picture.compress.PictureCropImageActivity;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureCameraActivity extends PictureBaseActivity {

    /**
     * Video capture is launched with this code too, so both kinds of capture reach
     * onPhotoCaptured.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 99;

    private static final int REQUEST_CROP_IMAGE = 100;

    /**
     * Path of the file the camera app writes into; it is read back after the camera returns, so it
     * must survive activity recreation.
     */
    private String capturePath;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Capture starts only through the permission flow; nothing in this class calls startCamera
        // directly.
        PictureBasePermissions.requestPermissions(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        capturePath = savedInstanceState.getString("capturePath");
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    // fullscreen, no layout of its own
    @Override
    protected int getLayoutId() {
        getWindow().setFlags(1024, 1024);
        return -1;
    }

    @Override
    public void startCamera() {
        // Type 1 starts image capture and type 2 starts video capture; any other value does
        // nothing and leaves this blank activity open.
        switch (config.getType()) {
            case 1:
                startImageCapture();
                break;
            case 2:
                startVideoCapture();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCameraPermissionDenied() {
        super.onCameraPermissionDenied();
        finish();
        animateLeftIn();
    }

    @Override
    protected void showPermissionNeverAskAgain() {
        UiUtils.showConfirmDialog(this, "需要相机权限才能拍照，去设置一下？", true);
    }

    public void startImageCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No installed app handles the capture intent, so the activity closes instead of starting
        // a broken capture.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.show("相机启动失败", 200L);
            finish();
            animateLeftIn();
            return;
        }

        // The file is created before launch so the camera app can write into it through
        // EXTRA_OUTPUT.
        File photoFile = CacheUtils.createMediaFile(this, "", config.getType());
        capturePath = photoFile.getAbsolutePath();
        Uri photoUri;
        String authority = getPackageName() + ".provider";
        // From API 23 a content URI from FileProvider is used, with the authority packageName +
        // ".provider". The read and write grant flags let the camera app open that URI; older
        // versions pass a plain file URI instead.
        if (Build.VERSION.SDK_INT >= 23) {
            photoUri = FileProvider.getUriForFile(instance, authority, photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    public void startVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }

        File photoFile = CacheUtils.createMediaFile(this, "", config.getType());
        capturePath = photoFile.getAbsolutePath();
        Uri photoUri;
        String authority = getPackageName() + ".provider";
        if (Build.VERSION.SDK_INT >= 23) {
            photoUri = FileProvider.getUriForFile(instance, authority, photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Duration limit and quality come straight from the picker config.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getVideoDurationLimit());
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, config.getVideoQuality());
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or crop finishes with no result set.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE_IMAGE:
                    onPhotoCaptured();
                    break;
                case REQUEST_CROP_IMAGE:
                    handleCropResult(data);
                    break;
                default:
                    onBackPressed();
                    break;
            }
        } else {
            finish();
            animateLeftIn();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateLeftIn();
    }

    private void onPhotoCaptured() {
        File file = new File(capturePath);
        // The media scanner broadcast makes the new file visible to gallery apps.
        Intent scanMedia = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        sendBroadcast(scanMedia);

        PictureMedia media = new PictureMedia(capturePath, config.getType());
        // Cropping takes precedence over compression, and both apply only to type 1. A video from
        // startVideoCapture therefore falls through to returnResult unchanged.
        if (config.isEnableCrop() && config.getType() == 1) {
            cropMedia(media);

        } else if (config.isEnableCompress() && config.getType() == 1) {
            ArrayList<PictureMedia> list = new ArrayList<>();
            list.add(media);
            compressAndReturn(list);

        } else {
            ArrayList<PictureMedia> list = new ArrayList<>();
            list.add(media);
            returnResult(list);
        }
    }

    protected void cropMedia(PictureMedia media) {
        // Media that already has a crop path is returned as is, without cropping again.
        if (media.getCropPath() != null) {
            returnSingleMedia(media);

        } else {
            Intent intent = new Intent(App.appContext, PictureCropImageActivity.class);
            intent.putExtra("path", media.getPath());
            // The output width doubles as the crop target size and names the cached file. For
            // example, a width of 720 gives the suffix "_camera_crop_720.jpg".
            int target = config.getOutputWidth();
            intent.putExtra("resultPath", CacheUtils.getCachedFilePath(this, media.getPath(), "_camera_crop_" + target + ".jpg"));
            intent.putExtra("targetSize", target);
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
            overrideOpenTransition();
        }
    }

    private void handleCropResult(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("path");
            String resultPath = data.getStringExtra("resultPath");
            // Both extras are needed: the original path becomes the media path and the cropped
            // file becomes its crop path.
            if (path != null && resultPath != null) {
                PictureMedia media = new PictureMedia(path, config.getType());
                media.setCropPath(resultPath);
                returnSingleMedia(media);
            } else {
                ToastUtil.show("图片裁切失败！");
            }
        }
    }

    private void compressAndReturn(List<PictureMedia> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        showDialog(false);
        // When compression finishes, the callback returns the compressed list and then dismisses
        // the dialog shown above.
        PictureCompressor.compressAsync(new PictureCompressor.CompressConfig(list, config.getOutputWidth(), config.getOutputHeight(), config.getCompressMode()), result -> {
            returnResult(result);
            dismissDialog();
        });
    }

    public void returnResult(List<PictureMedia> media) {
        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type.
        ArrayList<PictureMedia> list = new ArrayList<>();
        for (PictureMedia m : media) {
            list.add(m);
        }
        // The launching intent is reused, so its original extras travel back to the caller
        // alongside "result".
        Intent data = getIntent();
        data.putParcelableArrayListExtra("result", list);
        setResult(RESULT_OK, data);
        finish();
        animateLeftIn();
    }

    public void returnSingleMedia(PictureMedia media) {
        ArrayList<PictureMedia> list = new ArrayList<>();
        // A null media still returns RESULT_OK, but with an empty list.
        if (media != null) {
            list.add(media);
        }
        returnResult(list);
    }

}
