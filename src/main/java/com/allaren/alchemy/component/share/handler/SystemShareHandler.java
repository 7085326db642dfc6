package com.allaren.alchemy.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.allaren.alchemy.component.share.ShareBuilder;
import com.allaren.alchemy.component.share.ShareListener;
import com.allaren.alchemy.component.share.ShareType;
import com.allaren.alchemy.component.share.image.ShareImage;
import com.allaren.alchemy.utils.FileUtils;

import java.io.File;

public class SystemShareHandler extends ShareHandler
{
    public SystemShareHandler(Activity activity)
    {
        super(activity);
    }

    @Override
    public void share(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback)
    {
        ShareType type = shareBuilder.getShareType();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The flag is set on the send intent, which createChooser then wraps.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (type == ShareType.SHARE_TYPE_IMAGE)
        {
            ShareImage shareImage = shareBuilder.getImage();

            // getImage is used without a null check, so an image share must carry an image.
            File imageFile = shareImage.getImageFile();

            if (FileUtils.isEmptyFile(imageFile))
            {
                intent.setType("text/plain");
                // The title is followed by a space, but the summary and URL are joined directly:
                // "A", "B" and "u" give "A Bu".
                intent.putExtra(Intent.EXTRA_TEXT, shareBuilder.getTitle() + " " + shareBuilder.getSummary() + shareBuilder.getUrl());
            } else
            {
                intent.setType("image/*");
                // A file Uri built from the image file's path.
                Uri imageUri = Uri.fromFile(imageFile);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }

        } else
        {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareBuilder.getTitle() + " " + shareBuilder.getSummary() + shareBuilder.getUrl());
        }

        shareBuilder.getActivity().startActivity(Intent.createChooser(intent, "分享到"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

}
