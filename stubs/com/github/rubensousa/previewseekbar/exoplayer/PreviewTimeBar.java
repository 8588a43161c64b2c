/*
 * A DefaultTimeBar that also acts as a PreviewBar: its own scrub listener keeps the scrub position
 * and forwards start, move and stop to a PreviewDelegate, almost every PreviewBar method passes
 * straight to that delegate, and position and duration are mirrored into fields so getProgress and
 * getMax can report them as ints. The preview frame is found by the id read from
 * app:previewFrameLayout once the bar is attached to a window.
 */
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewDelegate;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.github.rubensousa.previewseekbar.R;
import com.github.rubensousa.previewseekbar.animator.PreviewAnimator;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

/**
 * Stand-in for previewseekbar's ExoPlayer time bar, which no registry serves: a DefaultTimeBar that is
 * a PreviewBar and hands scrubbing on to the served PreviewDelegate, which shows the preview frame
 * named by app:previewFrameLayout, calls the PreviewLoader and informs the OnScrubListeners.
 */
public class PreviewTimeBar extends DefaultTimeBar implements PreviewBar {

    private final PreviewDelegate delegate = new PreviewDelegate(this);
    private final int previewId;
    private long position, duration;
    private int scrubberColor = DEFAULT_SCRUBBER_COLOR;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewSeekBar);
        previewId = a.getResourceId(R.styleable.PreviewSeekBar_previewFrameLayout, NO_ID);
        a.recycle();
        delegate.setPreviewEnabled(true);
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                delegate.onScrubStart();
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                PreviewTimeBar.this.position = position;
                delegate.onScrubMove((int) position, true);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                delegate.onScrubStop();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FrameLayout previewView = getRootView().findViewById(previewId);
        if (previewView != null && !delegate.isPreviewViewAttached())
            attachPreviewView(previewView);
    }

    @Override
    public void setPosition(long position) {
        super.setPosition(position);
        this.position = position;
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    @Override public int getProgress() { return (int) position; }
    @Override public int getMax() { return (int) duration; }
    @Override public int getThumbOffset() { return (int) (DEFAULT_SCRUBBER_ENABLED_SIZE_DP * getResources().getDisplayMetrics().density / 2); }
    @Override public int getScrubberColor() { return scrubberColor; }
    @Override public boolean isShowingPreview() { return delegate.isShowingPreview(); }
    @Override public boolean isPreviewEnabled() { return delegate.isPreviewEnabled(); }
    @Override public void setPreviewEnabled(boolean enabled) { delegate.setPreviewEnabled(enabled); }
    @Override public void showPreview() { delegate.show(); }
    @Override public void hidePreview() { delegate.hide(); }
    @Override public void setAutoHidePreview(boolean autoHide) { delegate.setAutoHidePreview(autoHide); }
    @Override public void setPreviewAnimator(PreviewAnimator animator) { delegate.setAnimator(animator); }
    @Override public void setPreviewAnimationEnabled(boolean enabled) { delegate.setAnimationEnabled(enabled); }
    @Override public void setPreviewLoader(PreviewLoader loader) { delegate.setPreviewLoader(loader); }
    @Override public void attachPreviewView(FrameLayout previewView) { delegate.attachPreviewView(previewView); }
    @Override public void addOnScrubListener(PreviewBar.OnScrubListener listener) { delegate.addOnScrubListener(listener); }
    @Override public void removeOnScrubListener(PreviewBar.OnScrubListener listener) { delegate.removeOnScrubListener(listener); }
    @Override public void addOnPreviewVisibilityListener(OnPreviewVisibilityListener l) { delegate.addOnPreviewVisibilityListener(l); }
    @Override public void removeOnPreviewVisibilityListener(OnPreviewVisibilityListener l) { delegate.removeOnPreviewVisibilityListener(l); }

    @Override
    public void setPreviewThumbTint(int color) {
        scrubberColor = color;
        setScrubberColor(color);
    }

    @Override
    public void setPreviewThumbTintResource(int colorResource) {
        setPreviewThumbTint(ContextCompat.getColor(getContext(), colorResource));
    }
}
