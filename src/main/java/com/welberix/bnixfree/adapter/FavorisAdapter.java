/*
 * Shows saved favourites, each with its name, its number and the current sub-service logo, and
 * turns a tap on a row's button into the next step of the flow chosen by the favourites screen.
 * The favourites lists are static, so all instances share them and each new adapter replaces them.
 * Binding reads the static list, while the click handler reads the screen's own listFavoris at the
 * same position, so both lists must stay in the same order.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welberix.bnixfree.ConfPaieVisaFragment;
import com.welberix.bnixfree.FavorisFragment;
import com.welberix.bnixfree.FavorisRowListener;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.ReseauResponseCallback;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.Favoris;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class FavorisAdapter extends RecyclerView.Adapter {
    public final Context mContext;
    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    public static ArrayList<Favoris> favoris;
    /**
     * A separate list that receives the elements of favoris at construction; later additions to or
     * removals from favoris do not reach it.
     */
    public static ArrayList<Favoris> arraylist;
    public DetailsAdapterListener2 onClickListener;

    public FavorisAdapter(Context context, ArrayList<Favoris> listFavoris, DetailsAdapterListener2 onClickListener) {
        mContext = context;
        favoris = listFavoris;
        FavorisAdapter.arraylist = new ArrayList<Favoris>();
        FavorisAdapter.arraylist.addAll(FavorisAdapter.favoris);
        this.onClickListener = onClickListener;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_fav_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        Favoris favoris = FavorisAdapter.favoris.get(position);
        myViewHolder.tv_nom_fav.setText(favoris.nom_fav);
        myViewHolder.tv_num_fav.setText(favoris.num_fav);
        // Each row shows the same logo, taken from Utils.sous_service rather than from the
        // favourite.
        Glide.with(mContext).load(Utils.sous_service.Logo_sous_service).into(myViewHolder.ib_ss);


    }

    @Override
    public int getItemCount() {
        return favoris.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Marker interface with no methods. The click handler casts it to FavorisRowListener, so any
     * other implementation causes a ClassCastException on click.
     */
    public interface DetailsAdapterListener2{};

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_nom_fav;
        public TextView tv_num_fav;

        public ImageView ib_ss;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_nom_fav = (TextView) itemView.findViewById(R.id.tv_nom_fav);
            tv_num_fav = (TextView) itemView.findViewById(R.id.tv_num_fav);
            ib_ss = (ImageView) itemView.findViewById(R.id.ib_ss);
            TextView bt_recherche = (TextView) itemView.findViewById(R.id.bt_recherche);

            bt_recherche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's adapter position at click time, used as an index into the
                    // screen's list.
                    int position = getAdapterPosition();
                    // The listener is the favourites screen's handler; act on its selected favourite
                    FavorisFragment fragment = ((FavorisRowListener) onClickListener).owner;
                    ArrayList<Favoris> listFavoris = fragment.listFavoris;
                    Favoris favori = listFavoris.get(position);
                    // Drops the first four characters of the number, so "ABCD1234" becomes "1234".
                    // A number shorter than four characters throws
                    // StringIndexOutOfBoundsException.
                    String numero = favori.num_fav.substring(4, favori.num_fav.length());
                    // In "normal" mode a tap does nothing. "visa" opens the card payment screen
                    // with "name,number" as its data, the three transfer modes pass the full
                    // number to goToTrftBni, and any other mode looks up the number's mobile
                    // operator.
                    if (!fragment.parametre.equals("normal")) {
                        if (fragment.parametre.equals("visa")) {
                            String data = favori.nom_fav + "," + numero;
                            Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new ConfPaieVisaFragment(),
                                    fragment.getActivity(), "ConfPaieVisaFragment", Utils.AnimationType.SLIDE_DOWN, data);
                        } else if (fragment.parametre.equals("cpteBni")
                                || fragment.parametre.equals("BniFic")
                                || fragment.parametre.equals("visaPaie")) {
                            fragment.goToTrftBni(favori.num_fav, fragment.parametre);
                        } else {
                            String num_fav = favori.num_fav;
                            String nom_fav = favori.nom_fav;
                            try {
                                // The form fields are URL-encoded. Encoding with a named charset
                                // declares UnsupportedEncodingException, and that exception, like
                                // any failure while starting the request, ends in the catch.
                                HashMap map = new HashMap();
                                map.put("client_auth", URLEncoder.encode(Utils.client_auth.trim(), "UTF-8"));
                                map.put("client_mobile", URLEncoder.encode(num_fav.trim(), "UTF-8"));
                                map.put("iso_code", URLEncoder.encode("CI", "UTF-8"));
                                // The loader is shown before the request. ReseauResponseCallback
                                // receives the reply together with the fragment, the number and
                                // the name.
                                Utils.loader(fragment.getActivity());
                                Utils.showLoader();
                                Utils.api_call(fragment.getContext(),
                                        "https://airtime.payments.example/ws_v2/Topup/CheickMobileOperators",
                                        1, map, new ReseauResponseCallback(fragment, num_fav, nom_fav));
                            } catch (Exception e) {
                                // Reports a failure with a generic message.
                                Toast.makeText(fragment.getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });


        }

    }

}
