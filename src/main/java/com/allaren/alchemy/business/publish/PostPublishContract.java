/*
 * Pairs the publish screen's view and presenter: publish takes the selected pictures, the trimmed
 * text and the label, and the view learns of success through onPublishSuccess.
 */
package com.allaren.alchemy.business.publish;

import android.support.annotation.NonNull;

import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.base.BasePresenter;
import com.allaren.base.LoadView;

import java.util.List;

class PostPublishContract {

    interface PostPublishView extends LoadView<PostPublishPresenter> {

        void onPublishSuccess();

    }

    interface PostPublishPresenter extends BasePresenter<PostPublishView> {

        void publish(@NonNull List<PictureMedia> pictures, @NonNull String content, @NonNull LabelBean label);

    }

}
