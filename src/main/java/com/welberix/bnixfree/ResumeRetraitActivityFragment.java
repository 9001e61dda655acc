package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.models.RetraitCaisse;

/**
 * Summary of one cash-desk withdrawal request, opened from a row of RetraitCaisseFragment: the
 * shop, the reference to give at the cash desk, the amount and fees, and where the request stands
 * ("P" pending until its expiry date, "S" paid out, "R" refused).
 */
public class ResumeRetraitActivityFragment extends Fragment {
    public RetraitCaisse retrait;
    public FragmentActivity myContext;

    public ResumeRetraitActivityFragment() {
    }

    public ResumeRetraitActivityFragment(RetraitCaisse retrait) {
        this.retrait = retrait;
        // Kept in the arguments too: the system recreates the screen with the empty constructor.
        Bundle args = new Bundle();
        args.putSerializable("retrait", retrait);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_resume_retrait, container, false);
        TextView tv_mag_lib = v.findViewById(R.id.tv_mag_lib);
        TextView tv_reference = v.findViewById(R.id.tv_reference);
        TextView tv_montant = v.findViewById(R.id.tv_montant);
        TextView tv_frais = v.findViewById(R.id.tv_frais);
        TextView tv_date_create = v.findViewById(R.id.tv_date_create);
        TextView tv_statut = v.findViewById(R.id.tv_statut);
        TextView tv_date_statut = v.findViewById(R.id.tv_date_statut);
        ImageButton ibBack = v.findViewById(R.id.ibBack);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        if (retrait == null) {
            retrait = (RetraitCaisse) getArguments().getSerializable("retrait");
        }
        tv_mag_lib.setText(retrait.mag_lib);
        tv_reference.setText("Référence : " + retrait.ref_dem_retrait);
        tv_montant.setText("Montant : " + retrait.montant_dem_retrait + " F CFA");
        tv_frais.setText("Frais : " + retrait.frais_dem_retrait + " F CFA");
        tv_date_create.setText("Demandé le " + retrait.date_create_dem);

        // The same status codes and dates as the request rows
        if (retrait.status_dem_retrait.equals("P")) {
            tv_statut.setText("En attente");
            tv_date_statut.setText("Expire le " + retrait.date_expire_dem);
        } else if (retrait.status_dem_retrait.equals("S")) {
            tv_statut.setText("Effectué");
            tv_date_statut.setText("Effectué le " + retrait.date_maj_status);
        } else if (retrait.status_dem_retrait.equals("R")) {
            tv_statut.setText("Refusé");
            tv_date_statut.setText("Réfusé le " + retrait.date_maj_status);
        }

        return v;
    }
}
