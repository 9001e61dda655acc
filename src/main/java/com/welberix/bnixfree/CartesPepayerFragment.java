/*
 * Shows a card-type choice screen with three card views and a back button. Each view gets its own
 * listener object, built with this fragment, which handles that choice when tapped.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class CartesPepayerFragment extends Fragment {
    public FragmentActivity myContext;

    @Override
    public final void onAttach(final Context context) {
        // The host must be a FragmentActivity; any other host makes this cast throw during attach,
        // before the superclass is told.
        this.myContext = (FragmentActivity)context;
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.getArguments() != null) {
            this.getArguments().getString("param1");
            this.getArguments().getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View inflate = inflater.inflate(R.layout.fragment_cartes_pepayer, viewGroup, false);
        final CardView cad_bnific = inflate.findViewById(R.id.cad_bnific);
        final CardView cad_ak_classic = inflate.findViewById(R.id.cad_ak_classic);
        final CardView cad_ak_gold = inflate.findViewById(R.id.cad_ak_gold);
        final ImageButton ib_back = inflate.findViewById(R.id.ibBack);

        // Each listener receives this fragment, so it can reach myContext and the fragment's state
        // when it runs.
        ib_back.setOnClickListener(new CartesPepayerBackClickListener(this));

        cad_bnific.setOnClickListener(new AddBnificClickListener(this));
        cad_ak_classic.setOnClickListener(new AddAkwabaIvoireClickListener(this));
        cad_ak_gold.setOnClickListener(new AddAkwabaGoldClickListener(this));

        return inflate;
    }
}
