/*
 * Implements FavorisAdapter.DetailsAdapterListener2 and only holds the favourites fragment it was
 * created for. It declares no methods of its own.
 */
package com.welberix.bnixfree;

import com.welberix.bnixfree.adapter.FavorisAdapter;

/**
 * The favourites screen's row handler: FavorisAdapter reaches the screen it serves through owner.
 */
public final class FavorisRowListener implements FavorisAdapter.DetailsAdapterListener2 {
    public final FavorisFragment owner;

    public FavorisRowListener(FavorisFragment fragment) {
        owner = fragment;
    }
}
