/*
 * Full-screen player for a single video whose path arrives in the video_path extra. Playback
 * starts in onStart, and the play button, shown again when playback completes, starts it once more
 * and hides itself. The position is saved on pause and restored on resume.
 */
package com.allaren.alchemy.component.picture.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.allaren.alchemy.R;
import com.allaren.widget.videoview.AdoreVideoView;

/**
 * plays the video at the given path
 */

public class PictureVideoPlayActivity extends PictureBaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private AdoreVideoView videoView;
    private MediaController mediaController;
    private ImageView playButton;
    private String videoPath = "";
    /**
     * -1 means no position is saved. onPause stores milliseconds here, and onResume uses the value
     * once.
     */
    private int playPosition = -1;

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_video_play;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        videoPath = getIntent().getStringExtra("video_path");
        videoView = findViewById(R.id.video_view);
        playButton = findViewById(R.id.iv_play);
        mediaController = new MediaController(this);
        videoView.setOnCompletionListener(this);
        videoView.setMediaController(mediaController);
        playButton.setOnClickListener((View v) -> {
            // Starts playback and hides the button until onCompletion shows it again.
            videoView.start();
            playButton.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateAlphaOut();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPause() {
        // The position is read before pausing, so it is the point where playback stopped.
        playPosition = videoView.getCurrentPosition();
        videoView.pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        // onStart has already set the path and started playback, so seeking here resumes from the
        // saved point. The value is then reset so it applies once.
        if (playPosition >= 0) {
            videoView.seekTo(playPosition);
            playPosition = -1;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning to the screen loads the path again and plays from the
        // beginning unless onResume seeks.
        videoView.setVideoPath(videoPath);
        videoView.start();
        super.onStart();
    }

}
