/*
 * Stand-in for com.glide.slider.library.tricks.ViewPagerEx, from the Glide slider library
 * (GlideSlider, com.github.firdausmaulan:GlideSlider on JitPack), which the Maven registry does not
 * serve. A small working replacement written from the app's callers, not from the library's source.
 *
 * The pager SliderLayout shows its slides in: an androidx ViewPager that, when its height is not
 * fixed, takes the height of its tallest page. OnPageChangeListener has the forms
 * DashboardParticulierActivityFragment implements: onPageScrolled() and onPageScrollStateChanged()
 * without arguments, onPageSelected(int).
 */
package com.glide.slider.library.tricks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

    /**
     * In this stub, onPageScrolled and onPageScrollStateChanged take no arguments. The library's
     * listener follows ViewPager's and is given the position, offset and pixel offset, and the
     * scroll state.
     */
    public interface OnPageChangeListener {

        /** Called while the pages move. */
        void onPageScrolled();

        /** Called with the position of the page that has come into view. */
        void onPageSelected(int position);

        /** Called when the pager starts or stops moving. */
        void onPageScrollStateChanged();
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
