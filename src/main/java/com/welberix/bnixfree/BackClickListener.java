/*
 * Pops the owning fragment's back stack immediately when the bound view is clicked, so the
 * previous fragment entry returns before onClick ends.
 */
package com.welberix.bnixfree;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private final RechargementDetailsActivityFragment owner;

    BackClickListener(RechargementDetailsActivityFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.myContext.getSupportFragmentManager().popBackStackImmediate();
    }
}
