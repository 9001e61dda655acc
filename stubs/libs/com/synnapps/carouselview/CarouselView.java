/*
 * Stand-in for com.synnapps.carouselview.CarouselView, from the CarouselView library
 * (com.synnapps:carouselview), which the Maven registry does not serve. A small working replacement
 * written from the app's callers (DashboardParticulierActivityFragment), not from the library's
 * source.
 *
 * Shows the pages it is given one at a time, in a ViewPager (swipe to move): setPageCount says how
 * many, the ViewListener makes the view of each position, and a tap on a page tells the
 * ImageClickListener its position. Without an exact height the carousel takes its tallest page's.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages move only by swiping, unlike the library's CarouselView, which also slides them on a timer
 * and draws indicator dots; the library's own layout attributes are not read here.
 */
public class CarouselView extends FrameLayout {

    private final ViewPager mPager;
    private int mPageCount;
    private ViewListener mViewListener;
    private ImageClickListener mImageClickListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new WrapHeightPager(context);
        mPager.setId(View.generateViewId());
        mPager.setAdapter(new PagesAdapter());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPageCount(int pageCount) {
        mPageCount = Math.max(0, pageCount);
        refresh();
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
        refresh();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        mImageClickListener = imageClickListener;
    }

    private void refresh() {
        PagerAdapter adapter = mPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewListener == null ? 0 : mPageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = mViewListener.setViewForPosition(position);
            page.setOnClickListener(v -> {
                if (mImageClickListener != null) {
                    mImageClickListener.onClick(position);
                }
            });
            container.addView(page);
            return page;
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
            // Pages are made again after a change of count or listener.
            return POSITION_NONE;
        }
    }

    /** A ViewPager that, when its height is not fixed, takes the height of its tallest page. */
    private static class WrapHeightPager extends ViewPager {

        WrapHeightPager(Context context) {
            super(context);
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
}
