package com.welberix.bnixfree.Util;

import android.view.View;

/**
 * Couvre les clics des items generes pars les adapters
 */

public interface ClickListener
 {
        /**
         * position is the adapter position of the item under the touch.
         */
        void onClick(View view, int position);

        void onLongClick(View view, int position);

}
