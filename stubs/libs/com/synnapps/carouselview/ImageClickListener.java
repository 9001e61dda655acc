/*
 * Stand-in for com.synnapps.carouselview.ImageClickListener, from the CarouselView library
 * (com.synnapps:carouselview), which the Maven registry does not serve.
 * A small working replacement written from the app's callers, not from the library's source.
 */
package com.synnapps.carouselview;

public interface ImageClickListener {

    /**
     * Called with the position of the page that was tapped.
     */
    void onClick(int position);
}
