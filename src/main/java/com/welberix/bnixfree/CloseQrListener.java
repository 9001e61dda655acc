/*
 * Hides the full-size preview overlay that the "Voir la photo" choice in the photo dialog makes
 * visible.
 */
package com.welberix.bnixfree;

import android.view.View;

final class CloseQrListener implements View.OnClickListener {
    private final Inscription2Fragment owner;

    CloseQrListener(Inscription2Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.fl_qr.setVisibility(View.GONE);
    }
}
