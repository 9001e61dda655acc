/*
 * Shows a swipeable carousel of five prepaid and VISA card offers, each made of a price, a title,
 * a French description and an image. onCreateView inflates the layout, builds the list of cards
 * and hands it with the context to CustomViewPagerCardAdapter on the ViewPager. A page-change
 * listener keeps a five-button RadioGroup in step with the visible page, so list order, page index
 * and button order must stay aligned.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.welberix.bnixfree.adapter.CustomViewPagerCardAdapter;
import com.welberix.bnixfree.models.InfosCard;

import java.util.ArrayList;

public class CommanderCarteFragment2 extends Fragment {
    /**
     * Assigned only in onCreateView, so it stays null until the view has been created.
     */
    public ViewPager viewPager;
    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException before super.onAttach runs when the host context is
        // not a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_commander_carte_fragment2, viewGroup, false);
        final RadioGroup radioGroup = (RadioGroup) inflate.findViewById(R.id.radiogroup);
        new Handler();
        this.viewPager = (ViewPager) inflate.findViewById(R.id.hot_deal_view_pager);
        Context context = getContext();
        ArrayList<InfosCard> arrayList = new ArrayList<>();
        // All five drawables are fetched before the first add, so a failed lookup leaves the list
        // empty and the pager gets an adapter with no cards instead of the fragment crashing.
        try {
            Drawable drawable = getResources().getDrawable(R.drawable.bnific);
            Drawable drawable2 = getResources().getDrawable(R.drawable.elite);
            Drawable drawable3 = getResources().getDrawable(R.drawable.evolution);
            Drawable drawable4 = getResources().getDrawable(R.drawable.primo);
            Drawable drawable5 = getResources().getDrawable(R.drawable.premier);
            // Insertion order decides the page index: BNIFIC is page 0, Premier 1, Classic Elite
            // 2, Evolution 3, Primo 4. The order is not sorted by price.
            arrayList.add(new InfosCard("8.000 FCFA TTC", "VISA prépayée BNIFIC", "La carte VISA Prépayée BNIFIC vous permet d'accéder à un vaste réseau de retraits et de paiements 7j/7 et 24h/24 et 7j/7 dans les réseaux VISA et GIM-UEMOA.", drawable));
            arrayList.add(new InfosCard("70 000 FCFA TTC", "VISA Premier", "La carte VISA Gold Premier est une carte haut de gamme qui vous permet d'accéder à un vaste point de retraits cash et de paiements 7j/7 et 24h/24 et 7j/7 dans les réseaux VISA et GIM-UEMOA.", drawable5));
            arrayList.add(new InfosCard("45.000 FCFA TTC", "VISA Classic Elite", "La carte VISA Classic Elite vous permet d'accéder à un vaste point de retraits cash et de paiements 7j/7 et 24h/24 et 7j/7 dans les réseaux VISA et GIM-UEMOA.", drawable2));
            arrayList.add(new InfosCard("26.000 FCFA TTC", "VISA Classic Evolution", "La carte VISA classic Evolution vous permet d'accéder à un vaste réseau de retraits et de paiements 7j/7 et 24h/24 et 7j/7 dans les réseaux VISA et GIM-UEMOA.", drawable3));
            arrayList.add(new InfosCard("16.000 FCFA TTC", "VISA Classic Primo", "La carte VISA Classic Primo vous permet d'accéder à un vaste réseau de retraits et de paiements 7j/7 et 24h/24 et 7j/7 dans les réseaux VISA et GIM-UEMOA.", drawable4));
        } catch (Exception unused) {
        }
        this.viewPager.setAdapter(new CustomViewPagerCardAdapter(context, arrayList));
        // The anonymous listener captures the final radioGroup from this view, so it only drives
        // the indicator of the layout inflated here.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            // Keep the page indicator in sync with the selected card
            @Override
            public void onPageSelected(int i) {
                // Page indexes 0 to 4 map one-to-one to the five buttons. An index of 5 or more
                // matches no branch and leaves the current check unchanged, so adding a card also
                // needs a new button and branch.
                if (i == 0) {
                    radioGroup.check(R.id.radioButton);
                } else if (i == 1) {
                    radioGroup.check(R.id.radioButton2);
                } else if (i == 2) {
                    radioGroup.check(R.id.radioButton3);
                } else if (i == 3) {
                    radioGroup.check(R.id.radioButton4);
                } else if (i == 4) {
                    radioGroup.check(R.id.radioButton5);
                }
            }
        });
        return inflate;
    }

    /**
     * onPause and onResume only delegate to the superclass and add no behaviour of their own.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
