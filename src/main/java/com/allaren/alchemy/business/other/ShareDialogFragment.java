/*
 * Bottom-sheet dialog that offers share targets for a title, description, link and image, and
 * passes the chosen target to ShareBuilder. newInstance sets the text fields, and onCreateView
 * fills any remaining nulls with defaults and inflates getLayoutId(). onViewCreated routes the
 * buttons to onClick, and onStart configures the window once through configureWindow before
 * calling onShown. onClick decides whether to share, and handleShareClick builds a ShareBuilder
 * for the chosen platform. The builder is kept so onActivityResult can forward results to it.
 * Subclasses change the layout, the window and the reveal through the three protected hooks.
 */
package com.allaren.alchemy.business.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.component.share.ShareBuilder;
import com.allaren.alchemy.component.share.ShareListener;
import com.allaren.alchemy.component.share.SharePlatform;
import com.allaren.alchemy.component.share.image.ShareImage;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;

import java.io.File;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated; it is null if the layout has no top_layout view.
     */
    public ViewGroup topLayout;
    
    /**
     * 标题
     */
    protected String title;
    /**
     * 描述
     */
    protected String description;
    /**
     * 链接
     */
    protected String link;
    /**
     * 图片；默认为应用图标
     */
    protected ShareImage shareImage;
    /**
     * 依赖的Activity；取自Fragment宿主Activity
     */
    protected Activity activity;

    /**
     * Passed to each new ShareBuilder; when it is null, the builder gets a null listener.
     */
    private ShareListener shareListener;
    private ShareBuilder shareBuilder;

    /**
     * Guards onStart so that the window setup and onShown run once per instance, not on every
     * later start such as returning from a share app.
     */
    boolean initialized = false;

    /**
     * title, link and description are assigned straight to the fields. An empty description is
     * replaced right away, while a null title or link becomes an empty string later, in
     * initDefaults.
     */
    public static ShareDialogFragment newInstance(String title, String url, String description) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();

        shareDialogFragment.title = title;
        shareDialogFragment.link = url;
        shareDialogFragment.description = description;

        shareDialogFragment.fillDefaultDescription();

        return shareDialogFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // shareBuilder is kept in a field so results from the share target can be forwarded here.
        // It stays null until a share is attempted.
        if (shareBuilder != null) {
            shareBuilder.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleShareClick(View v) {
        // Without a network connection the method returns before creating a builder, and onClick
        // still dismisses the dialog.
        if (!ValidationUtils.checkNetwork()) {
            return;
        }

        // A fresh builder per click replaces the previous one, so onActivityResult always forwards
        // to the latest share; it uses the activity set in initDefaults.
        shareBuilder = new ShareBuilder(activity);

        shareBuilder.setUrl(link);

        if (shareImage != null) {
            shareBuilder.setImage(shareImage);
        }

        if (shareListener != null) {
            shareBuilder.setListener(shareListener);
        } else {
            shareBuilder.setListener(null);
        }

        // 截断过长的标题和描述
        if (title != null && title.length() > 150) {
            title = title.substring(0, 140);
        }
        if (description != null && description.length() > 250) {
            description = description.substring(0, 200);
        }

        // Only the six platform buttons set a platform here; copy-link reaches this method through
        // the fall-through in onClick but matches no case.
        switch (v.getId()) {
            case R.id.btn_weixin:
                shareBuilder.setPlatform(SharePlatform.WEIXIN).setText(description).setTitle(title);
                break;
            case R.id.btn_weixin_circle:
                shareBuilder.setPlatform(SharePlatform.WEIXIN_CIRCLE).setText(description).setTitle(title);
                break;
            case R.id.btn_qq:
                shareBuilder.setPlatform(SharePlatform.QQ).setText(description).setTitle(title);
                break;
            case R.id.btn_qzone:
                shareBuilder.setPlatform(SharePlatform.QZONE).setText(description).setTitle(title);
                break;
            case R.id.btn_weibo:
                shareBuilder.setPlatform(SharePlatform.SINA);
                shareBuilder.setText(description).setTitle(title);
                break;
            case R.id.btn_share_system:
                shareBuilder.setPlatform(SharePlatform.SYSTEM);
                shareBuilder.setText(description).setTitle(title);
                break;
        }

        // share() is skipped while getPlatform() returns null.
        if (shareBuilder.getPlatform() != null) {
            shareBuilder.share();
        }
    }

    /**
     * Used only by newInstance; null or empty text is replaced with a fixed promotional
     * description.
     */
    private void fillDefaultDescription() {
        if (TextUtils.isEmpty(description)) {
            description = "区块链爱好者交流社区，并提供最新、准确、重要的区块链新闻资讯。";
        }
    }

    /**
     * Called at the start of onCreateView, before any button can be clicked, so activity is set
     * and no shared field is null by the time handleShareClick runs. The default image is the
     * launcher icon with no link.
     */
    private void initDefaults() {
        activity = getActivity();

        if (shareImage == null) {
            shareImage = new ShareImage(activity, R.drawable.ic_launcher, null);
        }
        if (link == null) {
            link = "";
        }
        if (title == null) {
            title = "";
        }
        if (description == null) {
            description = "";
        }
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.fragment_share_default_layout;
    }

    /**
     * Uses link as it stands at call time; a later change to link does not reach this image.
     */
    public ShareDialogFragment setShareIcon(Activity activity, @DrawableRes int iconRes) {
        shareImage = new ShareImage(activity, iconRes, link);
        return this;
    }

    /**
     * @param activity 依赖的activity
     * @param image    要分享的图片（文件）
     * @param fileName 文件名；可为null
     */
    public ShareDialogFragment setShareImage(Activity activity, File image, String fileName) {
        // A file that FileUtils.isEmptyFile reports as empty leaves the current image in place.
        if (!FileUtils.isEmptyFile(image)) {
            shareImage = new ShareImage(activity, image, fileName);
        }
        return this;
    }

    public ShareDialogFragment setShareImage(Activity activity, Bitmap image, String fileName) {
        shareImage = new ShareImage(activity, image, fileName);
        return this;
    }

    public void showDialog(FragmentManager fragmentManager) {
        // The tag is the runtime class name, so each subclass is shown under its own fully
        // qualified name.
        show(fragmentManager, "" + getClass().getName());
    }

    public void showIn(AppCompatActivity activity) {
        showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Defaults for a full-width, content-high sheet pinned to the bottom. Changes to params take
     * effect only because onStart writes them back with setAttributes.
     */
    protected void configureWindow(Window win, WindowManager.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        params.gravity = Gravity.BOTTOM;
    }

    /**
     * 分享View显示之后的回调
     */
    protected void onShown() {

    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // A repeated click returns before the dismiss at the end, which leaves the dialog open.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }

        boolean doShare = false;
        switch (v.getId()) {
            case R.id.btn_weixin:
                doShare = true;
                break;
            case R.id.btn_weixin_circle:
                doShare = true;
                break;
            case R.id.btn_qq:
                doShare = true;
                break;
            case R.id.btn_qzone:
                doShare = true;
                break;
            // Copy-link has no break, so after copying and showing the toast it falls into the
            // weibo case and sets doShare as well.
            case R.id.btn_copy_link:
                StringUtils.copyToClipboard(App.appContext, link);
                ToastUtil.show(R.string.str_copy_success);
            case R.id.btn_weibo:
                doShare = true;
                break;
            case R.id.btn_share_system:
                doShare = true;
                break;
        }

        if (doShare) {
            handleShareClick(v);
        }

        // Every click that passes the repeat check ends here, including cancel, which matches no
        // case, and shares stopped by the network check.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ThemeTransparentDialog supplies the base look; the dim background is added later, in
        // onStart.
        return new Dialog(getActivity(), R.style.ThemeTransparentDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Defaults must be filled in before the view exists, because clicks read activity and the
        // shared fields.
        initDefaults();

        // requestWindowFeature is called before the returned view becomes the dialog content,
        // which Android requires for window features.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_bottom);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setCancelable(true);

        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed key and value are always added before super, so outState is never passed on
        // empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!initialized) {
            initialized = true;
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            configureWindow(window, params);
            window.setAttributes(params);

            // In ARGB, 0x77000000 is black at partial alpha, which dims whatever lies behind the
            // sheet.
            window.setBackgroundDrawable(new ColorDrawable(0x77000000));

            getDialog().setCanceledOnTouchOutside(true);

            // onShown comes last, so subclasses see the final window size and gravity.
            onShown();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View btn;

        // Cancel, system share and copy-link are optional and checked for null. The five platform
        // buttons below are not checked, so any layout from getLayoutId must contain them or
        // setOnClickListener throws.
        btn = view.findViewById(R.id.btn_cancel);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        view.findViewById(R.id.btn_weixin).setOnClickListener(this);
        view.findViewById(R.id.btn_weixin_circle).setOnClickListener(this);
        view.findViewById(R.id.btn_qq).setOnClickListener(this);
        view.findViewById(R.id.btn_qzone).setOnClickListener(this);
        view.findViewById(R.id.btn_weibo).setOnClickListener(this);

        btn = view.findViewById(R.id.btn_share_system);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = view.findViewById(R.id.btn_copy_link);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        topLayout = view.findViewById(R.id.top_layout);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
