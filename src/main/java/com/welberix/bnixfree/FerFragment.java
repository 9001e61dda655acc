/*
 * Shows a badge-number form with a favourite checkbox. If the "num" argument is non-empty, the
 * field is filled with it and locked. When recharge is clicked with a non-empty field, ajoutFav
 * runs first if the box is checked, then somethingFac. An empty field only gets an error message.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class FerFragment extends Fragment {

    ArrayList<Card> cards = new ArrayList<>();
    public FragmentActivity myContext;
    public ImageButton ibBack;
    public AutoCompleteTextView ed_numCardFer;
    CardView bt_recharge;
    CheckBox chk_fav;
    public String num;
    String nom, ss;

    @Override
    public final void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; the back button pops its back stack
        // through this reference.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_fer, container, false);
        ibBack = rootView.findViewById(R.id.ibBack);
        ed_numCardFer = rootView.findViewById(R.id.ed_numCardFer);
        chk_fav = rootView.findViewById(R.id.chk_fav);
        bt_recharge = rootView.findViewById(R.id.bt_recharge);

        ibBack.setOnClickListener(mEventListener);
        bt_recharge.setOnClickListener(mEventListener);

        if (getArguments() != null) {
            num = getArguments().getString("num");
            nom = getArguments().getString("nom");
            ss = getArguments().getString("ss");
        }

        ed_numCardFer.setHint("Votre numero de badge");

        // num must be non-null here; an empty string leaves the field empty and editable, and any
        // other value fills it and disables editing.
        if(!num.equals("")) {
            ed_numCardFer.setText(num);
            ed_numCardFer.setEnabled(false);
        }

        return rootView;
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {

                case R.id.bt_recharge:
                    // Only emptiness is checked; any non-empty text goes on to the handlers.
                    if (!ed_numCardFer.getText().toString().isEmpty()) {
                        // When the box is checked, the favourite step runs before somethingFac.
                        if (chk_fav.isChecked()) {
                            ajoutFav();
                            somethingFac();
                        } else
                            somethingFac();
                    } else
                        ed_numCardFer.setError("Ce champs ne doit pas etre vide");
                    break;

                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    private void somethingFac() {
    }

    private void ajoutFav() {

    }
}
