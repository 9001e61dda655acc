/*
 * Stand-in for com.glide.slider.library.SliderLayout, from the Glide slider library (GlideSlider,
 * com.github.firdausmaulan:GlideSlider on JitPack), which the Maven registry does not serve. A
 * small working replacement written from the app's callers (DashboardParticulierActivityFragment),
 * not from the library's source.
 *
 * Shows the slides added to it one at a time in a ViewPagerEx (swipe to move), with a line of dots
 * for the current slide, and moves on to the next slide every setDuration milliseconds while it is
 * on screen, until stopAutoCycle. Page changes go to the OnPageChangeListeners added; a tap on a
 * slide goes to that slide's OnSliderClickListener.
 */
package com.glide.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    /** How a slide moves in and out of view. */
    public enum Transformer {
        /** The leaving slide folds towards its outer edge as the next one unfolds. */
        Accordion
    }

    /** Where the dots that show the current slide stand. */
    public enum PresetIndicators {
        Center_Bottom
    }

    private static final long DEFAULT_DURATION_MS = 4000;

    private final ViewPagerEx mPager;
    private final TextView mIndicator;
    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final List<ViewPagerEx.OnPageChangeListener> mPageChangeListeners = new ArrayList<>();
    private DescriptionAnimation mCustomAnimation;
    private long mDuration = DEFAULT_DURATION_MS;
    private boolean mAutoCycle = true;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            int count = mSliders.size();
            if (count > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count, true);
            }
            scheduleCycle();
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPagerEx(context);
        mPager.setId(View.generateViewId());
        mPager.setAdapter(new SlidesAdapter());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (ViewPagerEx.OnPageChangeListener listener : new ArrayList<>(mPageChangeListeners)) {
                    listener.onPageScrolled();
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (mCustomAnimation != null && position < mSliders.size()) {
                    mCustomAnimation.onNextItemAppear(mSliders.get(position).getView());
                }
                for (ViewPagerEx.OnPageChangeListener listener : new ArrayList<>(mPageChangeListeners)) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPagerEx.OnPageChangeListener listener : new ArrayList<>(mPageChangeListeners)) {
                    listener.onPageScrollStateChanged();
                }
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIndicator = new TextView(context);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mIndicator.setLetterSpacing(0.3f);
        mIndicator.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        mIndicator.setVisibility(View.GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        PagerAdapter adapter = mPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateIndicator();
        scheduleCycle();
    }

    public void setPresetTransformer(Transformer transformer) {
        // Accordion is the only transformer this stub has, unlike the library, whose Transformer
        // enum also offers many other presets (Default, CubeIn, ZoomOut and more).
        if (transformer == Transformer.Accordion) {
            mPager.setPageTransformer(false, (page, position) -> {
                // position: 0 in view, -1 gone to the left, 1 waiting on the right.
                if (position <= -1f || position >= 1f) {
                    page.setScaleX(1f);
                    return;
                }
                page.setPivotX(position < 0 ? 0f : page.getWidth());
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
            });
        } else {
            mPager.setPageTransformer(false, null);
        }
    }

    public void setPresetIndicator(PresetIndicators indicator) {
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        if (indicator == PresetIndicators.Center_Bottom) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        mIndicator.setLayoutParams(params);
        updateIndicator();
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mCustomAnimation = animation;
    }

    /**
     * Sets how long each slide stays before the next one comes, in milliseconds.
     */
    public void setDuration(long duration) {
        mDuration = Math.max(1, duration);
        scheduleCycle();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        if (listener != null && !mPageChangeListeners.contains(listener)) {
            mPageChangeListeners.add(listener);
        }
    }

    /**
     * Stops moving on to the next slide by itself.
     */
    public void stopAutoCycle() {
        mAutoCycle = false;
        removeCallbacks(mCycle);
    }

    /**
     * Moves on to the next slide by itself again, after stopAutoCycle.
     */
    public void startAutoCycle() {
        mAutoCycle = true;
        scheduleCycle();
    }

    private void scheduleCycle() {
        removeCallbacks(mCycle);
        if (mAutoCycle && mSliders.size() > 1 && isAttachedToWindow()) {
            postDelayed(mCycle, mDuration);
        }
    }

    /**
     * The dots are written as characters in a plain TextView here, not drawn by a separate
     * indicator view as in the library.
     */
    private void updateIndicator() {
        int count = mSliders.size();
        if (count < 2) {
            mIndicator.setVisibility(View.GONE);
            return;
        }
        int current = mPager.getCurrentItem();
        StringBuilder dots = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            dots.append(i == current ? '\u25CF' : '\u25CB');
        }
        mIndicator.setText(dots);
        mIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private class SlidesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSliders.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            for (int i = 0; i < mSliders.size(); i++) {
                if (mSliders.get(i).getView() == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }
    }
}
