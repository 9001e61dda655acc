/*
 * Stand-in for com.glide.slider.library.slidertypes.TextSliderView, from the Glide slider library
 * (GlideSlider, com.github.firdausmaulan:GlideSlider on JitPack), which the Maven registry does not
 * serve. A small working replacement written from the app's callers, not from the library's source.
 *
 * A slide made of its image (loaded with Glide from the URL given to image()) with its description
 * written over the bottom edge.
 */
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.glide.slider.library.animations.DescriptionAnimation;

public class TextSliderView extends BaseSliderView {

    private static final int SLIDE_HEIGHT_DP = 180;

    private View mView;

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (mView != null) {
            return mView;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(mContext);
        frame.setMinimumHeight((int) (SLIDE_HEIGHT_DP * density));

        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(getDescription());
        frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (SLIDE_HEIGHT_DP * density)));

        ProgressBar progressBar = new ProgressBar(mContext);
        frame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView description = new TextView(mContext);
        description.setTag(DescriptionAnimation.DESCRIPTION_TAG);
        description.setText(getDescription());
        description.setTextColor(Color.WHITE);
        description.setBackgroundColor(0x88000000);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (8 * density);
        description.setPadding(padding, padding, padding, padding);
        description.setVisibility(getDescription() == null || getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        frame.addView(description, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bindEventAndShow(frame, image, progressBar);
        mView = frame;
        return mView;
    }
}
