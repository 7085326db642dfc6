package com.allaren.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The app's VideoView.
 */
public class AdoreVideoView extends VideoView {

    public AdoreVideoView(Context context) {
        super(context);
    }

    public AdoreVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdoreVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pauses a playing video, keeping its position, so start or seekTo continues from there.
     */
    public void pausePlayback() {
        if (isPlaying()) {
            pause();
        }
    }
}
