/*
 * Shows a card payment receipt from the fragment's argument Bundle. onCreateView reads the strings
 * into public fields, then fills the layout and switches between a service line and merchant lines
 * according to isService. The card number is reduced to its last four digits, and the timestamp is
 * the moment the view is created, formatted in GMT. The next button returns to the dashboard entry
 * on the back stack.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DigitalReceiptVisaActivityFragment extends Fragment {

    /**
     * The merchant name and merchant id are read only when isService is false; for a service
     * receipt they stay null.
     */
    public String service,marchand,merchant_id, localisation,moyen_paiement,montant,devise,type_paiement;
    public Boolean isService;



    @Override
    public void onAttach(Context context) {
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @SuppressLint({"DefaultLocale", "NonConstantResourceId"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View homeview = inflater.inflate(R.layout.fragment_digital_receipt_visa, container, false);

        if (getArguments() != null) {
            Bundle bundle=getArguments();
            // Defaults to false when the key is absent. If no Bundle was passed at all, isService
            // stays null and the unboxing below throws.
            isService = bundle.getBoolean("isService");
            if (isService) {
                service = bundle.getString("service");
            }
            else {
                marchand = bundle.getString("marchand");
                merchant_id = bundle.getString("merchant_id");
            }
            moyen_paiement = bundle.getString("moyen_paiement");
            localisation = bundle.getString("localisation");
            montant = bundle.getString("montant");
            devise = bundle.getString("devise");
            type_paiement = bundle.getString("type_paiement");
        }

        Button bt_next = (Button) homeview.findViewById(R.id.bt_next);
        TextView tv_marchand = (TextView) homeview.findViewById(R.id.tv_marchand);
        TextView tv_localisation = (TextView) homeview.findViewById(R.id.tv_localisation);
        TextView tv_ss_service = (TextView) homeview.findViewById(R.id.tv_ss_service);
        TextView tv_marchand_id = (TextView) homeview.findViewById(R.id.tv_marchand_id);
        TextView tv_devise = (TextView) homeview.findViewById(R.id.tv_devise);
        TextView tv_montant = (TextView) homeview.findViewById(R.id.tv_montant);
        TextView tv_moyen_paiement = (TextView) homeview.findViewById(R.id.tv_moyen_paiement);
        TextView tv_type_paiement = (TextView) homeview.findViewById(R.id.tv_type_paiement);
        TextView tv_date_transaction= (TextView) homeview.findViewById(R.id.tv_date_transaction);


        @SuppressLint("SimpleDateFormat") DateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.FRENCH);
        // The time is printed in GMT, not device time. For example, on a device set to UTC+1 at
        // 14:00 local time, the receipt shows 13:00.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        tv_date_transaction.setText(dateFormatter.format(new Date()));

        // A service receipt shows only the service line; a merchant receipt shows the merchant
        // name, its id and the location instead.
        if (isService) {
            tv_ss_service.setVisibility(View.VISIBLE);
            tv_ss_service.setText(service);
            tv_marchand.setVisibility(View.GONE);
            tv_marchand_id.setVisibility(View.GONE);
        } else {
            tv_ss_service.setVisibility(View.GONE);
            tv_marchand.setVisibility(View.VISIBLE);
            tv_marchand.setText(marchand);
            tv_marchand_id.setVisibility(View.VISIBLE);
            tv_marchand_id.setText(String.format("ID Marchand : %s", merchant_id));
            // localisation is written only for a merchant receipt.
            tv_localisation.setText(localisation);
        }

        tv_devise.setText(devise);
        // Keeps only the last four characters; for example, "4111111111111111" becomes "Carte VISA
        // ....1111". moyen_paiement must be non-null and at least four characters long, or
        // substring throws.
        tv_moyen_paiement.setText(String.format("Carte VISA ....%s", moyen_paiement.substring(moyen_paiement.length () -4)));

        tv_type_paiement.setText(type_paiement);
        // For a service receipt marchand is null and tv_marchand is already GONE, so nothing
        // changes on screen.
        tv_marchand.setText(marchand);
        tv_montant.setText(montant);

        bt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Pops every entry above "DashboardParticulierActivityFragment"; nothing is popped
                // if no entry with that name exists.
                getFragmentManager().popBackStackImmediate("DashboardParticulierActivityFragment", 0);
            }
        });

        return homeview;
    }
}
