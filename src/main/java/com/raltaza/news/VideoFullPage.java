package com.raltaza.news;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

/**
 * Plays the video at the "targetURL" extra (mp4, m3u8 or rtsp) full screen, with the system
 * playback controls. The screen closes when the video ends, or when the error dialog of a video
 * that cannot play is dismissed.
 */
public class VideoFullPage extends BaseActivity {
    VideoView mVideoView;
    ProgressBar mProgress;
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videofullpage);

        String targetURL = getIntent().getStringExtra("targetURL");
        Log.d("VideoFullPage", "targetURL: " + targetURL);
        mProgress = (ProgressBar) findViewById(R.id.video_progress);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgress.setVisibility(View.GONE);
            }
        });
        // VideoView shows its own "cannot play" dialog on an error and calls this listener when it
        // is dismissed, so both endings close the screen.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mVideoView.setVideoURI(Uri.parse(targetURL));
        mVideoView.start();
    }

    /**
     * The position is kept while the screen is in the background and playing goes on from it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        position = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (position > 0) {
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
