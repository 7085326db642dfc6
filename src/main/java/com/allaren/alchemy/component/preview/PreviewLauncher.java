/*
 * Opens the image preview activity and keeps a process-wide listener that the preview uses to find
 * source views and to report page switches and deletions. Every launch path ends in
 * launchActivity, which passes a PreviewInfoList as the "key_config" extra. launchWithView and
 * launchWithCallback first install the listener with setRegistry. The listener is held weakly, so
 * launchWithView also keeps a strong reference to the listener it creates. getRegistry returns
 * null while the preview-transition switch is off, and the preview then skips its zoom mask and
 * delete button.
 */
package com.allaren.alchemy.component.preview;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.allaren.alchemy.component.preview.image.BasePreviewActivity;
import com.allaren.alchemy.component.preview.image.ImagePreviewActivity;
import com.allaren.alchemy.component.preview.model.PreviewInfo;
import com.allaren.alchemy.component.preview.model.PreviewInfoList;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.settings.FeatureSwitches;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class PreviewLauncher {

    /**
     * 接口定义：预览界面Page回调
     */
    public interface PreviewPageListener extends PreviewViewSource {

        /**
         * Page切换事件
         *
         * @param currentIndex 当前显示索引
         * @param lastIndex    上一次显示索引
         */
        void onPageSwitched(int currentIndex, int lastIndex);

    }

    /**
     * 可删除预览
     */
    public interface DeletablePreviewListener extends PreviewPageListener {

        /**
         * 删除当前媒体
         *
         * @param mediaBean     当前媒体文件
         * @param updatedIndex  被选中索引
         */
        void onDelete(MediaBean mediaBean, int updatedIndex);

    }

    /**
     * Held weakly so that a caller-owned listener can be collected. clearRegistry clears it when
     * the preview exits.
     */
    private static WeakReference<PreviewPageListener> registry;

    /**
     * Keeps the listener created by launchWithView reachable while it is the current one.
     */
    private static PreviewPageListener retainedRegistry;

    /**
     * 获取当前PageChangeListener
     */
    @Nullable
    public static PreviewPageListener getRegistry() {
        // Null when the feature switch is off, when no listener was set, or when the referent was
        // cleared or collected.
        return FeatureSwitches.enablePreviewTransition && registry != null ? registry.get() : null;
    }

    /**
     * 设置当前Page事件监听器
     */
    private static void setRegistry(PreviewPageListener listener) {
        // Drops any strong reference left by an earlier launchWithView, so only the newest
        // listener can be retained.
        retainedRegistry = null;
        if (listener != null) {
            registry = new WeakReference<>(listener);
        } else {
            registry = null;
        }
    }

    /**
     * 从PreviewInfoList打开预览
     */
    public static void launch(BaseActivity host, PreviewInfoList infoList) {
        launchActivity(host, infoList, ImagePreviewActivity.class);
    }

    private static void launchActivity(BaseActivity host, PreviewInfoList infoList, Class<? extends BasePreviewActivity> clazz) {
        Intent intent = new Intent(host, clazz);
        intent.putExtra("key_config", infoList);
        host.startActivity(intent);

        // With a listener, the preview runs its own zoom from the source view, so the host's
        // transition is cleared instead of playing animateZoomIn.
        if (getRegistry() == null) {
            host.animateZoomIn();
        } else {
            host.clearTransition();
        }
    }

    /**
     * 从单个View打开预览
     */
    public static void launchWithView(BaseActivity host, MediaBean mediaBean, @Nullable String thumb, View view) {
        if (mediaBean != null) {
            PreviewViewRegistry viewRegistry = new PreviewViewRegistry(host, view);
            // setRegistry resets retainedRegistry, so the strong reference has to be assigned
            // after this call, not before it.
            setRegistry(viewRegistry);
            retainedRegistry = viewRegistry;
            // Builds a one-item list whose start position is 0.
            launchList(host, AndroidUtils.asList(PreviewInfo.create(mediaBean, thumb)), 0);
        }
    }

    /**
     * 从PreviewInfo列表打开预览
     */
    public static void launchList(BaseActivity host, List<PreviewInfo> infoList, int position) {
        launch(host, PreviewInfoList.of(infoList, position));
    }

    /**
     * 从MediaBean列表打开预览
     */
    public static void launchWithCallback(BaseActivity host, List<? extends MediaBean> mediaBeans,
                                          List<String> thumbUrls, int position,
                                          long initPlayPosition, @Nullable PreviewPageListener listener) {
        if (host != null) {
            // A null listener clears any previous one, so the preview opens without a source-view
            // animation.
            setRegistry(listener);
            launch(host, PreviewInfoList.fromMedia(mediaBeans, thumbUrls, null, position, initPlayPosition));
        }
    }

    public static void clearRegistry() {
        // Clears the referent but keeps the WeakReference object, so getRegistry returns null
        // until the next setRegistry.
        retainedRegistry = null;
        if (registry != null) {
            registry.clear();
        }
    }

}
