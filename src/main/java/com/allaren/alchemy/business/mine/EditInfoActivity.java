/*
 * Lets the logged-in user edit their nickname, profile text and avatar. shouldCreate reads the
 * session user and initData fills the form with its values; initView installs input filters and a
 * live character counter for the profile. Tapping the avatar opens the picture picker and keeps
 * the chosen crop path. submit either saves at once or first uploads the picture and passes the
 * returned URL to updateInfo. On success updateInfo posts a LoginEvent and closes the screen.
 * picturePath, uploadedPicUrl and the progress dialog are shared between the upload step and the
 * save step.
 */
package com.allaren.alchemy.business.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.picture.PictureLauncher;
import com.allaren.alchemy.component.picture.model.PictureConfig;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.FileUploadApi;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.model.LoadResult;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.inputfilter.CleanSpannedFilter;
import com.allaren.alchemy.utils.inputfilter.CleanTextFilter;
import com.allaren.alchemy.utils.inputfilter.LengthLimitFilter;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.Logger;
import com.allaren.base.util.RxBus;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.widget.font.TextView;

import java.io.File;
import java.util.List;

import rx.Subscriber;

public class EditInfoActivity extends AlchemyBaseActivity
{

    @BindView(R.id.et_nick)
    EditText etNick;

    @BindView(R.id.et_profile)
    EditText etProfile;

    @BindView(R.id.tv_profile_count)
    TextView tvProfileCount;

    @BindView(R.id.iv_head)
    AdoreImageView ivHead;

    /**
     * A snapshot of the session user taken in shouldCreate, replaced with the server's copy after
     * a successful update.
     */
    private User user;

    /**
     * Local crop path of an avatar that has been picked but not yet uploaded; null means no new
     * picture is waiting. It is cleared once an upload succeeds.
     */
    private String picturePath;

    /**
     * Path returned by an avatar upload that already succeeded on this screen, reused by later
     * submits.
     */
    private String uploadedPicUrl;

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected boolean requiresLogin()
    {
        return true;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_edit_info;
    }

    @Override
    protected boolean shouldCreate()
    {
        // Loaded here because initData reads the user's nick, image and profile.
        user = UserSession.getUser();
        return super.shouldCreate();
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);

        etNick.setText(user.getNick());
        // Puts the cursor after the last character of the nickname.
        etNick.setSelection(etNick.getText().length());

        ivHead.displayMedia(user.getImgMedia(), true);

        etProfile.setText(user.getProfile());
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setTitle(getString(R.string.title_edit_info));

        // The IME action on the profile field submits with a null view, which submit never reads.
        KeyboardUtils.bindImeAction(instance, etProfile, () -> submit(null));

        etNick.addInputFilter(new LengthLimitFilter(11));
        etNick.addInputFilter(new CleanTextFilter());
        etNick.addInputFilter(new CleanSpannedFilter());

        LengthLimitFilter limitFilter = new LengthLimitFilter(50);
        // The listener gets the counted length and the limit, so a count of 12 with a max of 50
        // shows as 12/50.
        limitFilter.setListener((count, max) -> tvProfileCount
                .setText(String.format("%s/%s", (int) count, max)));
        etProfile.addInputFilter(limitFilter);

        etProfile.addInputFilter(new CleanTextFilter());

        // The circle style is set here and applied again before a picked image is shown.
        ivHead.setOptionsByName(ImageStyle.CIRCLE);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        animateLeftIn();
    }

    @Override
    protected boolean hasTitleBar()
    {
        return UiUtils.shouldPadStatusBar(this);
    }

    @OnClick(R.id.iv_head)
    void selectHead(View v)
    {
        PictureConfig pictureConfig = new PictureConfig.Builder()
                .setOutputWidth(2000)
                .setOutputHeight(2000)
                .setQuality(80)
                .setShowCamera(false)
                .setEnableGif(true)
                .setEnableCompress(true)
                .setSelectMode(2)
                .build();

        PictureLauncher.launchWithCallback(this, pictureConfig, new PictureLauncher.PictureCallback()
        {
            @Override
            public void onResultCancelled(int requestCode)
            {
            }

            @Override
            public void onPicturesSelected(List<PictureMedia> selectedImages)
            {
                // Only the first selected picture is used, and only its crop path is kept; nothing
                // is uploaded until submit.
                if (selectedImages != null && selectedImages.size() > 0)
                {
                    picturePath = selectedImages.get(0).getCropPath();

                    ivHead.setOptionsByName(ImageStyle.CIRCLE);
                    ivHead.displayImage(picturePath);
                }
            }
        });

    }

    /**
     * Sends the final profile values. On error the progress dialog is dismissed. On success the
     * dialog is dismissed, the returned user replaces the local copy, a LoginEvent(true) is posted
     * on the RxBus, and the screen closes through onBackPressed before a short toast is shown.
     */
    private void updateInfo(String picUrl, String nick, String profile)
    {
        showDialog(false);

        addSubscription(UserApi.updateUserInfo(picUrl, nick, profile).subscribe(new ErrorHandlingSubscriber<UserResponse>(this, true)
        {
            @Override
            public void onError(Throwable e)
            {
                super.onError(e);

                dismissDialog();
            }

            @Override
            public void onNext(UserResponse response)
            {
                super.onNext(response);

                dismissDialog();

                user = response.getUser();

                RxBus.getInstance().post(new LoginEvent(true));

                onBackPressed();

                ToastUtil.show("资料修改成功", 150L);
            }
        }));
    }

    @OnClick(R.id.btn_submit)
    void submit(View v)
    {
        // An empty nickname stops submit before any dialog or request.
        if (!ValidationUtils.validateNotEmpty(etNick, R.string.toast_nick_empty))
            return;

        showDialog(false);

        // Without a new picture, the already uploaded or the current image URL is sent again.
        if (picturePath == null)
        {
            // Suppose an avatar upload succeeded but the profile update then failed:
            // uploadedPicUrl is set and picturePath is null. A second submit then sends the
            // uploaded URL again without uploading. If nothing was ever uploaded, the user's
            // current image URL is sent.
            updateInfo(TextUtils.isEmpty(uploadedPicUrl) ? user.getImgUrl() : uploadedPicUrl, etNick.getText().toString(), etProfile.getText().toString());
        }
        else
        {
            // upload the new avatar first, then save the profile with its path
            addSubscription(FileUploadApi.uploadFile(UserSession.getToken(), new File(picturePath), progress ->
                                 Logger.debug("上传进度：" + progress))
                                         .subscribe(new ErrorHandlingSubscriber<LoadResult>(this, true)
                                         {
                                             @Override
                                             protected void onSubscribed(Subscriber subscription)
                                             {
                                                 super.onSubscribed(subscription);
                                             }

                                             @Override
                                             public void onError(Throwable e)
                                             {
                                                 super.onError(e);

                                                 dismissDialog();
                                             }

                                             @Override
                                             public void onNext(LoadResult loadResult)
                                             {
                                                 super.onNext(loadResult);

                                                 // An unsuccessful upload result only closes the
                                                 // dialog; picturePath stays set, so the next submit
                                                 // uploads again.
                                                 if (!loadResult.isSuccess())
                                                 {
                                                     dismissDialog();
                                                     return;
                                                 }

                                                 // Clearing picturePath and keeping the returned path
                                                 // sends any later submit through the first branch,
                                                 // which reuses uploadedPicUrl.
                                                 picturePath = null;
                                                 uploadedPicUrl = loadResult.getPath();

                                                 // An empty returned path ends without saving the
                                                 // profile. Because uploadedPicUrl is then empty too,
                                                 // a retry falls back to the user's current image
                                                 // URL.
                                                 if (!TextUtils.isEmpty(loadResult.getPath()))
                                                     updateInfo(loadResult.getPath(), etNick.getText().toString(), etProfile.getText().toString());
                                                 else
                                                     dismissDialog();
                                             }
                                         }));
        }

    }

}
