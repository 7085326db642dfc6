/*
 * Screen that crops one image to a fixed square and writes it as JPEG. The starting intent
 * supplies the source path, output path, side length and quality. Pressing sure runs the crop, and
 * the save listener returns RESULT_OK with both paths before closing. An error only hides the
 * loader and shows a toast.
 */
package com.allaren.alchemy.component.picture.compress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.SimpleBaseActivity;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.CropIwaView;

import java.io.File;

/**
 * 类描述：裁剪Activity
 */


public class PictureCropImageActivity extends SimpleBaseActivity
{

    @BindView(R.id.crop_view)
    CropIwaView cropView;

    private String path;  //原始图片
    private String resultPath;  //裁剪后图片
    /**
     * Overwritten from the intent in shouldCreate, with the same 1080 default.
     */
    private int    targetSize = 1080; //裁剪后图片大小
    /**
     * Read from the "Quality" extra, spelled with a capital Q, with a default of 80.
     */
    private int    quality; //压缩质量

    @Override
    protected boolean shouldCreate()
    {
        // Extras are read before the base class runs; a missing path or resultPath stops creation
        // by returning false.
        path = getIntent().getStringExtra("path");
        resultPath = getIntent().getStringExtra("resultPath");
        targetSize = getIntent().getIntExtra("targetSize", 1080);
        quality = getIntent().getIntExtra("Quality", 80);
        if (resultPath == null || path == null)
        {
            return false;
        }
        return super.shouldCreate();
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        UiUtils.disableClickFor(findViewCached(R.id.btn_sure), 2000L);

        cropView.setImageUri(Uri.fromFile(new File(path)));
        cropView.setCropSaveCompleteListener((uri) ->
        {
            hideLoading();

            // The starting intent is reused as the result, with both paths put back so the caller
            // can read them from it.
            Intent intent = getIntent();
            intent.putExtra("path", path);
            intent.putExtra("resultPath", resultPath);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        });
        cropView.setErrorListener(throwable ->
        {
            hideLoading();
            ToastUtil.show("裁切错误");
        });

        // config
        cropView.configureOverlay().setAspectRatio(new AspectRatio(1, 1)).setDynamicCrop(false).apply();
        // The crop frame is fixed at 1:1 and cannot be resized; the image starts at scale 0.2,
        // which is also the smallest scale allowed.
        cropView.configureImage().setMinScale(0.2f).setScale(0.2f).apply();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_picture_crop_image;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The transition animation is applied after the base class has handled the back press.
        animateLeftIn();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_sure})
    void onBtnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                onBackPressed();
                break;

            case R.id.btn_sure:

                // The output is a targetSize × targetSize JPEG at the given quality, written to
                // resultPath. The loading indicator is hidden in the save-complete and error listeners.
                showLoading();
                cropView.crop(new com.steelkiwi.cropiwa.config.CropIwaSaveConfig.Builder(Uri.fromFile(new File(resultPath)))
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setSize(targetSize, targetSize)
                        .setQuality(quality)
                        .build());
                break;
        }
    }
}
