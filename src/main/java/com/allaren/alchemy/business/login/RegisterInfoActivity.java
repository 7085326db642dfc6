/*
 * Collects a nickname, optional profile text and an avatar after registration, then uploads the
 * avatar and saves the profile with the token passed in through start. shouldCreate reads the user
 * and token extras, and initView sets input filters and a keyboard listener that slides the form
 * up. onClickHead stores the chosen local image path. submit validates the form, uploads the image
 * through FileUploadApi, keeps the returned server path in uploadedAvatarPath and hands off to
 * submitProfile. On success the token is stored in UserSession, a LoginEvent is posted and the
 * screen closes; picking a new image clears the cached server path so the next submit uploads
 * again.
 */
package com.allaren.alchemy.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.inputfilter.CleanSpannedFilter;
import com.allaren.alchemy.utils.inputfilter.CleanTextFilter;
import com.allaren.alchemy.utils.inputfilter.LengthLimitFilter;
import com.allaren.alchemy.utils.network.KeyboardHeightObserver;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.Logger;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.widget.font.EditText;

import java.io.File;
import java.util.List;

public class RegisterInfoActivity extends AlchemyBaseActivity {

    @BindView(R.id.et_nick)
    EditText etNick;
    @BindView(R.id.et_profile)
    EditText etProfile;
    @BindView(R.id.iv_head)
    AdoreImageView ivHead;
    @BindView(R.id.layout_content)
    View layoutContent;
    @BindView(R.id.tv_title)
    View tvTitle;

    /**
     * Local file path of the picked avatar, set only by the picture callback and required by
     * submit.
     */
    private String avatarPath;
    /**
     * Server path from a successful upload, reused by submit so that a retry after a failed
     * profile save skips the upload; reset to null whenever a new image is picked.
     */
    private String uploadedAvatarPath;
    private User user;
    @BindView(R.id.title_bar)
    View titleBar;
    /**
     * Token from the intent, used for both API calls and stored in UserSession only after the
     * profile is saved.
     */
    private String token;

    @Override
    protected boolean shouldCreate() {
        this.user = (User) getIntent().getSerializableExtra("android.intent.extra.userInfo");
        this.token = getIntent().getStringExtra("android.intent.extra.token");
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtils.setStatusBarLightMode(this, true);
        setTitle(R.string.title_register_info);
        // INVISIBLE rather than GONE keeps the title's space in the layout, so the views below do
        // not shift on notched screens.
        if (UiUtils.hasNotch(this)) {
            findViewCached(R.id.tv_title).setVisibility(View.INVISIBLE);
        }

        // The keyboard action on the profile field submits directly; passing null is fine because
        // submit never reads its view argument.
        KeyboardUtils.bindImeAction(instance, etProfile, () -> submit(null));

        // The nickname is capped at 11 and run through both clean filters, while the profile below
        // gets a 50 limit and no CleanSpannedFilter.
        etNick.addInputFilter(new LengthLimitFilter(11));
        etNick.addInputFilter(new CleanTextFilter());
        etNick.addInputFilter(new CleanSpannedFilter());
        etProfile.addInputFilter(new LengthLimitFilter(50));
        etProfile.addInputFilter(new CleanTextFilter());

        UiUtils.addClearButton(etNick);
        UiUtils.setFocusBackground(etNick);
        UiUtils.setFocusBackground(etProfile);

        KeyboardHeightObserver.observe(this, new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {
                // Moves the content up so its top sits at the title bar's bottom: with a top of
                // 400 px and a bar bottom of 150 px, the translation is -250 px.
                layoutContent.animate().translationY((-layoutContent.getTop() + titleBar.getBottom()));
                // The large title shrinks to zero and rises 30dp while the keyboard is up;
                // onKeyboardHidden below restores both views to their resting state.
                tvTitle.animate().translationY(-AndroidUtils.dpToPx(30)).scaleX(0).scaleY(0);
            }

            @Override
            public void onKeyboardHidden() {
                layoutContent.animate().translationY(0);
                tvTitle.animate().translationY(0).scaleX(1).scaleY(1);
            }
        });
    }

    @Override
    protected Class getPresenterClass() {
        // Returning null means this screen uses no presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_info;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back animation runs on every exit, including the close after a successful profile
        // save, which goes through this method.
        animateLeftIn();
    }

    @Override
    @OnClick({R.id.root_view, R.id.btn_submit})
    public void onClick(View view) {
        // Taps that come too soon are dropped before any handling, so a double tap cannot start
        // two submits.
        if (UiUtils.isRepeatClick(view))
            return;
        super.onClick(view);

        switch (view.getId()) {
            // A tap on the background does nothing here but falls through to the keyboard hide
            // below.
            case R.id.root_view:
                break;
            case R.id.btn_submit:
                submit(view);//提交
                break;
            default:
                // Any other id returns early and skips the keyboard hide.
                return;
        }
        KeyboardUtils.hideSoftInput(view);//隐藏软键盘
    }

    private void submit(View view) {
        //校验
        if (!ValidationUtils.validateNotEmpty(etNick, R.string.toast_nick_empty)) {
            return;
        }
        // The avatar is mandatory: submission stops with a toast until a picture has been chosen.
        if (FileUtils.isEmptyPath(avatarPath)) {
            ToastUtil.show("请选择头像");
            return;
        }

        // The dialog is shown before both paths, and each failure branch below dismisses it.
        showDialog(false);

        // A server path from an earlier upload skips the upload and goes straight to the profile
        // call.
        if (!TextUtils.isEmpty(uploadedAvatarPath)) {
            submitProfile(uploadedAvatarPath, etNick.getText().toString(), etProfile.getText().toString());
            return;
        }

        // Upload progress is only logged, never shown to the user.
        addSubscription(FileUploadApi.uploadFile(token, new File(avatarPath), progress -> Logger.debug("上传进度：" + progress))
                .subscribe(new ErrorHandlingSubscriber<LoadResult>(this, true) {
                    @Override
                    public void onNext(LoadResult loadResult) {
                        super.onNext(loadResult);

                        // An unsuccessful result ends the attempt, leaving uploadedAvatarPath as
                        // it was.
                        if (!loadResult.isSuccess()) {
                            dismissDialog();
                            return;
                        }

                        // The path is stored even when empty; an empty value fails the check in
                        // submit, so the next attempt uploads again.
                        uploadedAvatarPath = loadResult.getPath();

                        // An empty server path counts as a failure and is not passed to
                        // submitProfile.
                        if (!TextUtils.isEmpty(uploadedAvatarPath)) {
                            submitProfile(uploadedAvatarPath, etNick.getText().toString(), etProfile.getText().toString());
                        } else {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Calling super first keeps the base subscriber's error handling, and the
                        // dialog is then closed.
                        super.onError(e);
                        dismissDialog();
                    }
                }));
    }

    /**
     * Sends the server avatar path, nickname and signature in one call; the profile text may be
     * empty because only the nickname is validated.
     */
    private void submitProfile(String headPic, String nickname, String signature) {
        showDialog(false);

        addSubscription(UserApi.setRegisterInfo(token, headPic, nickname, signature)
                .subscribe(new ErrorHandlingSubscriber<UserResponse>(this, true) {
                    @Override
                    public void onNext(UserResponse userResponse) {
                        super.onNext(userResponse);

                        dismissDialog();

                        // The token becomes the session token only after the server accepts the
                        // profile.
                        UserSession.setToken(token);
                        // Posting a LoginEvent with true tells bus subscribers that login
                        // finished.
                        RxBus.getInstance().post(new LoginEvent(true));
                        // Closes through onBackPressed so the same exit animation plays.
                        onBackPressed();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissDialog();
                    }
                }));
    }

    @OnClick(R.id.iv_head)
    void onClickHead(View view) {
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        //进入相册
        PictureLauncher.launchWithCallback(this,
                new PictureConfig.Builder()
                        .setOutputWidth(2000)
                        .setOutputHeight(2000)
                        .setQuality(80)
                        .setShowCamera(false)
                        .setEnableGif(true)
                        .setEnableCrop(true)
                        .setSelectMode(2)
                        .build(),
                new PictureLauncher.PictureCallback() {
                    @Override
                    public void onResultCancelled(int requestCode) {
                    }

                    @Override
                    public void onPicturesSelected(List<PictureMedia> selectMedia) {
                        // A null or empty selection leaves the current avatar untouched, and only
                        // the first picked item is used.
                        if (selectMedia != null && selectMedia.size() > 0) {
                            avatarPath = selectMedia.get(0).getPath();
                            // Clearing the server path makes the next submit upload the new image.
                            uploadedAvatarPath = null;
                            // The circle style is set before display so the new avatar is drawn
                            // round.
                            ivHead.setOptionsByName(ImageStyle.CIRCLE);
                            ivHead.displayImage(avatarPath);
                        }
                    }
                });
    }

    /**
     * Carries the user and token that shouldCreate reads back under the same keys.
     */
    public static void start(@NonNull BaseActivity curActivity, User user, String token) {
        Intent intent = new Intent(curActivity, RegisterInfoActivity.class);
        intent.putExtra("android.intent.extra.userInfo", user);
        intent.putExtra("android.intent.extra.token", token);
        curActivity.startActivity(intent);
    }
}
