/*
 * Terms step shown before phone verification. The checkbox caption is fully underlined; the next
 * button opens a dialog with the R.string.cgu text, whose accept button closes it and replaces the
 * screen with VerifNumberActivityFragment, carrying over the "isEdit" flag this fragment received.
 * The refuse button only closes the dialog, and the back button pops the back stack.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;

/**
 * Un fragment simple de couverture (cover)
 */
public class CoverActivityFragment extends Fragment {

    private CheckBox chk_fav;
    private AlertDialog alertDialog;
    FragmentActivity myContext;
    boolean isEdit;
    @Override
    public void onAttach(Context context) {
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflater la vue pour ce fragment
        final View view = inflater.inflate(R.layout.fragment_cover, container, false);
        // getArguments must not be null, so the fragment has to be created with a Bundle or this
        // throws NullPointerException; a missing key gives false.
        isEdit = getArguments().getBoolean("isEdit", false);

        final Button ibBack = (Button) view.findViewById(R.id.ibBack);
        final Button btn_next = (Button) view.findViewById(R.id.bt_next);

        chk_fav = (CheckBox) view.findViewById(R.id.chk_fav);
        String string ="Voir les conditions générales et la politique d'utilisation des données";
        SpannableString text = new SpannableString(string);
        // The span runs from 0 to string.length(), so the whole caption is underlined.
        text.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        chk_fav.setText(text);

        ibBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();

                    // A new dialog is built on every tap and the alertDialog field is overwritten,
                    // so both buttons dismiss the dialog currently shown.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    View popup = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_conditions, null);
                    Button btnValid = (Button) popup.findViewById(R.id.btn_valid_cond);
                    Button btnCancel = (Button) popup.findViewById(R.id.btn_refus_cond);
                    TextView tv_cgu = (TextView) popup.findViewById(R.id.textView2);
                    tv_cgu.setText(R.string.cgu);

                    alertDialogBuilder.setView(popup);
                    alertDialog = alertDialogBuilder.create();
                    // Cancelable, so back or an outside tap closes it just like the refuse button,
                    // without moving on.
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    btnValid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            VerifNumberActivityFragment fragment = new VerifNumberActivityFragment();
                            Bundle bundle = new Bundle();
                            // The flag is passed on under the same "isEdit" key it was read from.
                            bundle.putBoolean("isEdit",isEdit);
                            fragment.setArguments(bundle);

                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "VerifNumberActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

            }
        });



        return view;
    }

}
