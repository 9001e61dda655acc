/*
 * Stand-in for com.glide.slider.library.slidertypes.BaseSliderView, from the Glide slider library
 * (GlideSlider, com.github.firdausmaulan:GlideSlider on JitPack), which the Maven registry does not
 * serve. A small working replacement written from the app's callers, not from the library's source.
 *
 * One slide of a SliderLayout: it keeps its description, image URL, click listener and bundle,
 * loads the image with Glide, and tells the listener when it is tapped.
 * DashboardParticulierActivityFragment implements OnSliderClickListener without an onSliderClick
 * method, so that method is a default one that does nothing.
 */
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public abstract class BaseSliderView {

    public interface OnSliderClickListener {

        /** Called with the slide that was tapped. */
        default void onSliderClick(BaseSliderView slider) {
        }
    }

    protected final Context mContext;

    private String mDescription;
    private String mUrl;
    private OnSliderClickListener mOnSliderClickListener;
    private boolean mProgressBarVisible;
    private Bundle mBundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /**
     * Shows a progress bar over the slide while its image loads.
     */
    public BaseSliderView progressBarVisible(boolean visible) {
        mProgressBarVisible = visible;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * The view of this slide, as SliderLayout shows it.
     */
    public abstract View getView();

    protected String getDescription() {
        return mDescription;
    }

    /**
     * Makes a tap on {@code view} call the click listener with this slide, and loads the image
     * URL into {@code target}; {@code progressBar} shows while it loads, if asked for.
     */
    protected void bindEventAndShow(View view, ImageView target, ProgressBar progressBar) {
        view.setOnClickListener(v -> {
            if (mOnSliderClickListener != null) {
                mOnSliderClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        progressBar.setVisibility(mProgressBarVisible && mUrl != null ? View.VISIBLE : View.GONE);
        if (mUrl == null) {
            return;
        }
        Glide.with(mContext)
                .load(mUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> t, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t,
                                                   DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(target);
    }
}
