/*
 * Builds one ViewPager page per InfosCard, each showing a price, title, description and image,
 * plus an order button. Pressing the button opens a confirmation dialog. Confirming sends the
 * user's name, the card title and the user's contact from Utils.user_data to the server, shows
 * MainActivity's progressDialog while waiting, and then shows either a success dialog or the
 * server's msg. The context passed in must be a MainActivity, since the request steps cast it to
 * reach progressDialog.
 */
package com.welberix.bnixfree.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.InfosCard;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomViewPagerCardAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater layoutInflater;
    public List<InfosCard> hotDealList;

    public CustomViewPagerCardAdapter(Context context, List<InfosCard> hotDealList) {
        this.context = context;
        this.hotDealList = hotDealList;
        // The inflater is taken once from the context and reused for every page.
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return hotDealList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the page view itself, because instantiateItem returns
        // itemView.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.template_card, container, false);
        //initialize the elements of our viewpager here
        final InfosCard mHotDealObject = hotDealList.get(position);
        TextView hotDealPrice = itemView.findViewById(R.id.hot_deal_price);
        ImageView hotDealFoodImage = itemView.findViewById(R.id.hot_deal_food_image);
        TextView hotDealFoodName = itemView.findViewById(R.id.hot_deal_food_name);
        TextView hotDealFoodDescription = itemView.findViewById(R.id.hot_deal_food_description);
        Button btn_cmdCarte = itemView.findViewById(R.id.btn_cmdCarte);

        btn_cmdCarte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("card","Test card: "+mHotDealObject.title);

                final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage("Vous allez commader la carte"+ mHotDealObject.title);
                alert.setPositiveButton("COMMANDER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Log.i("Login","click sur la commande");


                        HashMap params = new HashMap<>();

                        // Utils.user_data must be non-null when the order is confirmed, or this
                        // line throws NullPointerException before any request is sent.
                        params.put("nom_user", Utils.user_data.client_prenom + " " + Utils.user_data.client_name);
                        params.put("nom_carte",mHotDealObject.title);
                        params.put("mobile_user", Utils.user_data.client_contact);
                        Log.i("Login","param: "+params);

                        String urls = "https://internal.api.example/v4-003/setCommande.php";

                        ((MainActivity) context).progressDialog.show();
                        Utils.api_call(context, urls, 1, params, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String response) {

                                try {
                                    JSONObject result = new JSONObject(response);
                                    Log.i("Login", "result commande card: "+response);
                                    // Every path through OnSuccess and OnError dismisses the
                                    // progressDialog shown just before the call.
                                    if (result.getInt("success") == 1 ) {



                                        ((MainActivity) context).progressDialog.dismiss();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle("Succès");
                                        builder.setMessage("Votre commande a été effectuée avec succès, un conseiller client prendra contact pour plus de détails")
                                                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();


                                            }
                                        });

                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();

                                    }else{
                                        ((MainActivity) context).progressDialog.dismiss();
                                        // If the reply has no "msg" field, getString throws and
                                        // the catch block shows the connection toast instead.
                                        Utils.showAlert(context, "Erreur", result.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(context, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                    ((MainActivity) context).progressDialog.dismiss();
                                }



                            }

                            @Override
                            public void OnError(String errorResponse) {

                                ((MainActivity) context).progressDialog.dismiss();
                            }

                        });

                    }
                });
                // The negative button has no action of its own, and AlertDialog dismisses itself
                // when a button is pressed.
                alert.setNegativeButton("ANNULER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }

                });

                alert.create().show();



            }
        });



        hotDealPrice.setText(mHotDealObject.price);
        hotDealFoodName.setText(mHotDealObject.title);
        hotDealFoodDescription.setText(mHotDealObject.description);
        hotDealFoodImage.setImageDrawable(mHotDealObject.image);

        // The page must be added to the container here; the ViewPager only tracks the returned
        // view as the page's key.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }
}
