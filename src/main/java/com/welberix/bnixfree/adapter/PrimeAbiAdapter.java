/*
 * Shows unpaid premiums (Abi items) in a RecyclerView, each row with a label, a policy number, an
 * amount in FCFA and a selection checkbox. It also writes the computed totals back into the Abi
 * objects. The type_prime given at construction picks one of two row layouts for every item. For
 * "VIE", the total is the per-period amount times a number of periods the user can edit, and a
 * TextWatcher stored on the view holder recalculates it. Otherwise the total is read straight from
 * primtota. Because results are written to montant_total and nb_periode_a_payer on the items, they
 * remain in the list that was passed in.
 */
package com.welberix.bnixfree.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Abi;

import java.util.ArrayList;

public final class PrimeAbiAdapter extends RecyclerView.Adapter {

    /**
     * Same list object the caller passed in; rows read items by position, and binding and editing
     * overwrite their montant_total and nb_periode_a_payer.
     */
    public ArrayList<Abi> primesAbi;
    /**
     * Holds the last total computed by any bind or text change, whichever row it came from;
     * per-row totals live in each Abi.montant_total.
     */
    public long montant_total;
    /**
     * Only "VIE" is tested, any other value takes the non-VIE branch, and a null value throws
     * NullPointerException on the first bind.
     */
    public final String type_prime;

    /**
     * The raw ArrayList is assigned to the typed field unchecked, so an element that is not an Abi
     * fails with ClassCastException when its row is bound.
     */
    public PrimeAbiAdapter( ArrayList primesAbi , String type_prime ){

        this.primesAbi = primesAbi;
        this.type_prime = type_prime;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int i ) {

        View itemview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_primeabi_item , viewGroup , false);
        return new MyViewHolder(itemview);

    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, final int i) {

        final MyViewHolder myHolder = (MyViewHolder) holder;
        final Abi abi = primesAbi.get(i);
        // Holders are reused for other positions, so the watcher tied to the previous Abi is
        // detached first; otherwise the setText below and later typing would also update that
        // earlier item.
        if (myHolder.watcher != null) {
            myHolder.et_nb_periode_a_payer.removeTextChangedListener(myHolder.watcher);
            myHolder.watcher = null;
        }
        if (type_prime.equals("VIE")){

            String periode = "";

            // Maps the period code to its label; a null codeperi throws NullPointerException in
            // the string switch, and an unknown code leaves the label empty.
            switch (abi.codeperi){

                case "A":

                    periode = "Année(s)";

                    break ;

                case "M":

                    periode = "Mois";

                    break ;

                case "S":

                    periode = "Semestre(s)";

                    break ;

                case "T":

                    periode = "Trimestre(s)";

                    break ;
                default:
                    break;

            }
            // Initial total is the amount per period times the unpaid periods: montgara "5000" and
            // nb_p_impaye "3" give 15000. Empty or non-numeric strings throw
            // NumberFormatException.
            montant_total = Long.parseLong (abi.montgara) * Long.parseLong (abi.nb_p_impaye);
            abi.montant_total = String.valueOf (montant_total);
            myHolder.tv_libecate.setText(abi.libecate);
            myHolder.tv_souscription.setText("(Souscription : " + abi.montgara +" FCFA)");
            myHolder.tv_periode_impayee.setText("Période impayée : "+ abi.nb_p_impaye +" " + periode);
            myHolder.tv_numepoli.setText(abi.numepoli+ " - " + abi.codeinte);
            myHolder.tv_montant_total.setText(montant_total + " FCFA");
            myHolder.tv_periode_payer.setText("Période à payer" + " ("+ periode +")" );
            myHolder.checkBox_select.setChecked(abi.isSelected);

            // The watcher closes over this row's abi and holder and is stored on the holder, so
            // the next bind of the holder can remove it.
            myHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged( CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged( CharSequence s, int start, int before, int count) {

                    // An empty field leaves the previous total and nb_periode_a_payer unchanged;
                    // typing 2 with montgara "5000" shows 10000 FCFA.
                    if(!s.toString().equals("")){
                        montant_total = Long.parseLong (abi.montgara) * Long.parseLong (s.toString());
                        myHolder.tv_montant_total.setText(montant_total + " FCFA");
                        abi.montant_total = String.valueOf (montant_total);
                        abi.nb_periode_a_payer = s.toString();
                    }


                }

                @Override
                public void afterTextChanged( Editable s ) {

                    // Repeats the onTextChanged computation on the final text, so each edit runs
                    // it twice with the same result.
                    if(!s.toString().equals("")){
                        montant_total = Long.parseLong (abi.montgara) * Long.parseLong (s.toString());
                        myHolder.tv_montant_total.setText(montant_total + " FCFA");
                        abi.montant_total = String.valueOf (montant_total);
                        abi.nb_periode_a_payer = s.toString();
                    }
                }
            };
            myHolder.et_nb_periode_a_payer.addTextChangedListener(myHolder.watcher);

            // Set after the watcher is attached, so this call fires it and stores nb_p_impaye as
            // the initial nb_periode_a_payer.
            myHolder.et_nb_periode_a_payer.setText(abi.nb_p_impaye);

        }
        else {

            // Non-VIE items carry a ready total in primtota; no watcher is attached, so the period
            // field has no effect on the amount.
            montant_total = Long.parseLong (abi.primtota);

            abi.montant_total = String.valueOf (montant_total);
            myHolder.tv_libecate.setText(abi.libtypav);
            myHolder.tv_souscription.setText(abi.referisq);
            myHolder.tv_periode_impayee.setVisibility(View.GONE);
            myHolder.tv_numepoli.setText(abi.numepoli+ " - " + abi.codeinte);
            myHolder.tv_montant_total.setText(montant_total + " FCFA");
            myHolder.tv_periode_payer.setText(abi.dateeffe+ " - " + abi.dateeche);
            myHolder.checkBox_select.setChecked(abi.isSelected);

        }

    }

    @Override
    public int getItemCount() {
        return primesAbi.size();
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView  tv_libecate, tv_souscription, tv_periode_impayee, tv_numepoli, tv_montant_total,
                          tv_periode_payer;

        public EditText et_nb_periode_a_payer;

        public CheckBox checkBox_select;

        /**
         * Null until the first VIE bind, then removed and replaced on each later bind of this
         * holder.
         */
        private TextWatcher watcher;
        public MyViewHolder(View itemview) {

            super(itemview);

            tv_libecate = itemview.findViewById(R.id.tv_libecate);
            tv_souscription = itemview.findViewById(R.id.tv_souscription);
            tv_periode_impayee = itemview.findViewById(R.id.tv_periode_impayee);
            tv_numepoli = itemview.findViewById(R.id.tv_numepoli);
            tv_montant_total = itemview.findViewById(R.id.tv_montant_total);
            et_nb_periode_a_payer = itemview.findViewById(R.id.et_nb_periode_a_payer);
            tv_periode_payer = itemview.findViewById(R.id.tv_periode_payer);
            checkBox_select = itemview.findViewById(R.id.checkBox_select);

        }
    }
}
