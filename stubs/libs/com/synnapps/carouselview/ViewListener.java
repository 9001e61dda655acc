/*
 * Stand-in for com.synnapps.carouselview.ViewListener, from the CarouselView library
 * (com.synnapps:carouselview), which the Maven registry does not serve.
 * A small working replacement written from the app's callers, not from the library's source.
 */
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {

    /**
     * Gives the view of the page at {@code position} (0 to the page count minus one).
     */
    View setViewForPosition(int position);
}
