package com.raltaza.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.raltaza.news.NewsApp;
import com.raltaza.news.R;

/**
 * Shows one picture full screen, to zoom with two fingers (or a double tap) and to move while
 * zoomed. It opens as soon as it is made; its close button or Back closes it.
 */
public class ScaleImage extends Dialog {
    static final float MAX_SCALE = 4f;

    ImageView mImageView;
    float mScale = 1f;
    ScaleGestureDetector mScaleGestureDetector;
    GestureDetector mGestureDetector;

    public ScaleImage(Context context, String url) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.scale_image);
        mImageView = (ImageView) findViewById(R.id.scaleImageView);
        NewsApp.ImageLoader(context, url, mImageView);

        findViewById(R.id.scaleImageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(mScale > 1f ? 1f : 2f);
                return true;
            }
        });
        // The gestures are read on the panel, which itself never moves.
        findViewById(R.id.scaleImagePanel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                if (!mScaleGestureDetector.isInProgress())
                    mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        show();
    }

    void setScale(float scale) {
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        mImageView.setScaleX(mScale);
        mImageView.setScaleY(mScale);
        moveBy(0, 0);
    }

    /**
     * Moves the zoomed picture, no further than its edges reach the screen's edges; at scale 1 it
     * stays centred.
     */
    void moveBy(float dx, float dy) {
        float maxX = mImageView.getWidth() * (mScale - 1f) / 2f;
        float maxY = mImageView.getHeight() * (mScale - 1f) / 2f;
        mImageView.setTranslationX(Math.max(-maxX, Math.min(maxX, mImageView.getTranslationX() + dx)));
        mImageView.setTranslationY(Math.max(-maxY, Math.min(maxY, mImageView.getTranslationY() + dy)));
    }
}
