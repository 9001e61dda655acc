/*
 * Stand-in for com.glide.slider.library.animations.DescriptionAnimation, from the Glide slider
 * library (GlideSlider, com.github.firdausmaulan:GlideSlider on JitPack), which the Maven registry
 * does not serve. A small working replacement written from the app's callers, not from the
 * library's source.
 *
 * Given to SliderLayout.setCustomAnimation: each time a slide comes into view, its description (the
 * view tagged DESCRIPTION_TAG) fades in.
 */
package com.glide.slider.library.animations;

import android.view.View;

public class DescriptionAnimation {

    /** The tag of a slide's description view. */
    public static final String DESCRIPTION_TAG = "slider_description";

    private static final long FADE_MS = 400;

    public DescriptionAnimation() {
    }

    /**
     * Fades in the description of {@code slide}, the slide that has just come into view.
     */
    public void onNextItemAppear(View slide) {
        View description = slide == null ? null : slide.findViewWithTag(DESCRIPTION_TAG);
        if (description == null || description.getVisibility() != View.VISIBLE) {
            return;
        }
        description.animate().cancel();
        description.setAlpha(0f);
        description.animate().alpha(1f).setDuration(FADE_MS).start();
    }
}
