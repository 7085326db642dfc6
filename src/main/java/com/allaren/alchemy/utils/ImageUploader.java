/*
 * Uploads a list of local images one at a time, reporting progress and finally the remote paths.
 * start wraps each path in an UploadItem, and startUpload resets the counters before running
 * uploadNext in the background. uploadNext takes the first item without a remote path, reuses a
 * URL from ImageCacheDao when the file is known, or otherwise hands it to uploadFile. uploadFile's
 * success handler sets the remote path and schedules uploadNext again. The chain ends in
 * onAllUploaded, which passes the paths to the callback in input order, or in onUploadFailed.
 */
package com.allaren.alchemy.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.allaren.alchemy.App;
import com.allaren.alchemy.data.db.ImageCacheDao;
import com.allaren.alchemy.data.db.model.ImageCache;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.FileUploadApi;
import com.allaren.alchemy.network.model.LoadResult;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.Logger;
import com.allaren.base.util.thread.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUploader {

    private UploadCallback callback;

    private List<UploadItem> items;

    private int retryCount = 0;

    private int uploadedCount = 0;

    private boolean uploading;

    private boolean cancelled;

    private String publishErrorMessage = "发布文件异常, 发布失败";

    public ImageUploader(@Nullable UploadCallback callback) {
        if (callback != null) {
            setCallback(callback);
        }
    }

    private void uploadFile(UploadItem uploadItem) {
        FileUploadApi
                .uploadFileWithToken(
                        UserSession.getToken(),
                        new File(uploadItem.getLocalPath()),
                        progress -> updateProgress(progress)
                )
                .subscribe(new ErrorHandlingSubscriber(App.appContext, false) {

                    public void onResult(LoadResult result) {
                        super.onNext(result);
                        Logger.debug("upload success " + ThreadUtils.currentThreadName());
                        // Resetting here makes the retry limit apply to consecutive failures of
                        // one item rather than to the whole batch.
                        retryCount = 0;
                        uploadItem.setRemotePath(result.getPath());
                        ThreadUtils.runInBackground(() -> uploadNext());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.debug("upload onError " + ThreadUtils.currentThreadName());
                        // The first two errors raise retryCount to 1 and 2 and resubmit the same
                        // item; the third reaches 3 and ends the batch.
                        if (++retryCount > 2) {
                            ToastUtil.show("发布失败", 300L);
                            onUploadFailed();
                        } else {
                            ThreadUtils.runInBackground(() -> uploadFile(uploadItem));
                        }
                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((LoadResult) result);
                    }

                });
    }

    private void updateProgress(int progress) {
        if (cancelled) {
            return;
        }

        // Each finished item counts 100 and the current item its own percent, scaled to 97
        // overall. For example, with 4 items, 1 done and the current one at 50, this gives 97 *
        // 150 / 400 = 36.
        int totalProgress = (int) (97f * ((progress + uploadedCount * 100f) / (items.size() * 100f)));
        if (callback != null) {
            callback.onProgress(totalProgress);
        }
    }

    private void startUpload() {
        if (items == null) {
            return;
        }

        if (callback != null) {
            callback.onStart();
        }

        cancelled = false;
        uploading = true;
        uploadedCount = 0;
        retryCount = 0;

        ThreadUtils.runInBackground(() -> uploadNext());
    }

    @WorkerThread
    private void uploadNext() {
        if (cancelled) {
            return;
        }

        // Recounted on each pass so updateProgress sees every item that already had a remote path
        // when this pass began.
        countUploaded();
        for (final UploadItem item : items) {
            if (item.getRemotePath() == null) {
                final File localFile = FileUtils.toFile(item.getLocalPath());
                // A null local path ends the whole batch, with the failure posted to the UI
                // thread.
                if (localFile == null) {
                    ThreadUtils.runOnUiThread(() -> onUploadFailed());
                    return;
                }

                ImageCache imageCache = ImageCacheDao.findByFile(localFile);
                // A known file reuses its stored URL and the loop moves on without a network call.
                // Otherwise the upload starts and this pass stops, to be resumed by the upload's
                // success handler.
                if (imageCache != null) {
                    item.setRemotePath(imageCache.getUrl());
                } else {
                    uploadFile(item);
                    return;
                }
            }
        }

        onAllUploaded();
    }

    private void countUploaded() {
        uploadedCount = 0;
        for (UploadItem item : items) {
            if (item.getRemotePath() != null) {
                uploadedCount++;
            }
        }
    }

    private void onAllUploaded() {
        uploading = false;
        if (!cancelled && callback != null) {
            final List<String> remotePaths = new ArrayList<>(items.size());
            for (UploadItem uploadItem : items) {
                remotePaths.add(uploadItem.getRemotePath());
            }
            // Paths are collected on the calling thread, and the callback itself runs on the UI
            // thread.
            ThreadUtils.runOnUiThread(() -> callback.onSuccess(remotePaths));
        }
    }

    private void onUploadFailed() {
        uploading = false;
        if (!cancelled && callback != null) {
            callback.onFailure();
        }
    }

    public void setCallback(@NonNull UploadCallback callback) {
        this.callback = callback;
    }

    public void start(@NonNull List<String> localFiles) {
        items = new ArrayList<>(localFiles.size());
        for (String localPath : localFiles) {
            items.add(new UploadItem(localPath));
        }

        startUpload();
    }

    /**
     * remotePath stays null until the item is uploaded or matched in the cache, and that null is
     * what uploadNext and countUploaded test.
     */
    private class UploadItem {

        private String localPath;

        private String remotePath;

        public UploadItem(String localPath) {
            this.localPath = localPath;
        }

        public UploadItem setRemotePath(String remotePath) {
            this.remotePath = remotePath;
            return this;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getRemotePath() {
            return remotePath;
        }

    }

    public interface UploadCallback {

        void onStart();

        void onProgress(int totalProgress);

        void onSuccess(List<String> remotePaths);

        void onFailure();

    }

}
