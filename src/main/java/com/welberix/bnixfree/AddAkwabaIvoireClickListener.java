/*
 * On click, switches target_container to a new AjoutBNIFICFragment titled "AKWABA IVOIRE", sliding
 * down and tagged "AjouterCarteActivityFragment"; the BNIFIC and AKWABA GOLD listeners open the
 * same screen.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;

public final class AddAkwabaIvoireClickListener implements View.OnClickListener {
    public final CartesPepayerFragment outer;

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        // The "carteTitle" key is how the shared screen tells this card type from the others.
        bundle.putString("carteTitle", "AKWABA IVOIRE");
        Fragment fragment = new AjoutBNIFICFragment();
        fragment.setArguments(bundle);
        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, outer.getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
    }

    public AddAkwabaIvoireClickListener(CartesPepayerFragment fragment) {
        outer = fragment;
    }
}
