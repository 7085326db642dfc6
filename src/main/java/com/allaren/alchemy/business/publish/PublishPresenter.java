/*
 * Publishes a post, uploading its pictures first when there are any. publish shows a loading
 * message. With a non-empty picture list, it sends each picture's compress path to a new
 * ImageUploader, and the uploader's success callback hands the returned id list to submitPost
 * through ThreadUtils.post. With no pictures, it calls submitPost directly with null ids.
 * submitPost sends the content, ids and a one-element label list to PostApi.addPost; on success it
 * hides loading, posts a PostChangeEvent on RxBus and reports success to the view, while upload
 * failure or request error only hides loading.
 */
package com.allaren.alchemy.business.publish;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allaren.alchemy.App;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.PostResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ImageUploader;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.presenter.BasePresenter;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

class PublishPresenter extends BasePresenter<PostPublishContract.PostPublishView> implements
        PostPublishContract.PostPublishPresenter {

    /**
     * Replaced with a new uploader on each publish that has pictures; it stays unset when a post
     * has none.
     */
    ImageUploader imageUploader;

    private void submitPost(List<String> imageFileIds, String content, final LabelBean label) {
        // The subscription is registered with addSubscription, and the single label is wrapped
        // into a list for the API.
        addSubscription(PostApi.addPost(content, imageFileIds, AndroidUtils.asList(label)).subscribe(new ErrorHandlingSubscriber<PostResponse>(App
                .appContext, true) {

            @Override
            public void onNext(PostResponse response) {
                super.onNext(response);
                getView().hideLoading();
                // 通知我的发布更新数据

                RxBus.getInstance().post(new PostChangeEvent(response.getPost(), 2, getView().hashCode()));

                getView().onPublishSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error the view only stops loading; onPublishSuccess is not called, so the
                // screen stays open for another attempt.
                getView().hideLoading();
            }
        }));
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void publish(@Nullable List<PictureMedia> pictureList, @NonNull String content, @NonNull final LabelBean label) {
        getView().showResult("发布中...", false);

        if (pictureList != null && pictureList.size() > 0) {
            //有图片先上传图片
            imageUploader = new ImageUploader(new ImageUploader.UploadCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(List<String> idList) {
                    // Submission runs through ThreadUtils.post rather than inside the upload
                    // callback, and it receives the ids in the same order as the compress paths
                    // passed to start.
                    ThreadUtils.post(() -> submitPost(idList, content, label));
                }

                @Override
                public void onFailure() {
                    ToastUtil.show("图片上传失败");
                    // The toast is shown straight away, while hiding the loading view is posted
                    // through ThreadUtils.
                    ThreadUtils.post(() -> getView().hideLoading());
                }
            });

            // One path per picture, taken from its compress path, in the order of pictureList.
            List<String> compressPaths = new ArrayList<>(pictureList.size());
            for (PictureMedia picture : pictureList) {
                compressPaths.add(picture.getCompressPath());
            }
            imageUploader.start(compressPaths);
        } else {
            // Null, not an empty list, is passed as the image ids when there are no pictures.
            submitPost(null, content, label);
        }
    }
}
