/*
 * Plain holder of one card offer's display strings and picture. All four fields are public and
 * filled by the constructor, which checks none of them for null.
 */
package com.welberix.bnixfree.models;

import android.graphics.drawable.Drawable;

/**
 * One card offer of the order screen (CommanderCarteFragment2, CustomViewPagerCardAdapter): its
 * price and title as display text, a description and the card's picture.
 */
public class InfosCard {
    public String price;
    public String title;
    public String description;
    public Drawable image;

    public InfosCard(String price, String title, String description, Drawable image) {
        this.price = price;
        this.title = title;
        this.description = description;
        this.image = image;
    }
}
