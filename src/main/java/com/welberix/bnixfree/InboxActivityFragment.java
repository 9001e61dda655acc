/*
 * Builds an inbox screen of icon-and-label pairs above a ViewPager. onCreateView binds the views,
 * makes the back button pop the back stack and attaches one shared listener to each pair and to
 * the floating button. On its first click the listener creates an InboxPagerAdapter and hides
 * iv_no_data. It then branches on the clicked id: it selects page 0, opens another fragment in
 * target_container with a slide-down animation, or detaches the pager adapter. Notifications and
 * offers are highlighted by swapping background drawables and setting a bold typeface.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.InboxPagerAdapter;

import java.util.ArrayList;

public class InboxActivityFragment extends Fragment{
    public FragmentActivity myContext;

    ArrayList<Integer> items = new ArrayList<>();
    public TextView tv_demandes_recues;
    public TextView tv_demandes_envoyees;
    public TextView tv_notifications;
    public TextView tv_offres;
    public TextView tv_retrait;
    public ImageButton ib_demandes_recues;
    public ImageButton ib_demandes_envoyees;
    public ImageButton ib_notifications;
    public FloatingActionButton fab_add_demande;

    public ImageButton ib_offres;
    public ImageView iv_no_data;
    /**
     * Declared as ImageView rather than ImageButton, so the cast in onCreateView must match the
     * widget type in the layout.
     */
    public ImageView ib_retrait;
    public PagerAdapter mPagerAdapter;
    public ViewPager mPager;
    /**
     * The icon and the label of each pair share an id check, so tapping either one has the same
     * effect.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Any click creates the adapter when the pager has none, including the first click
            // after the notifications or offers branch has cleared it.
            if (mPager.getAdapter() == null) {
                mPagerAdapter = new InboxPagerAdapter(
                        getChildFragmentManager());
                mPager.setAdapter(mPagerAdapter);
                iv_no_data.setVisibility(View.GONE);
            }
            // This check is separate from the else-if chain below; the floating button's id
            // matches none of those branches, so it only navigates.
            if (v.getId() == R.id.fab_add_demande) {
                Utils.switchFragmentWithAnimation(
                        R.id.target_container,
                        new InboxSearchPageFragment(),
                        getActivity(),
                        "InboxSearchPageFragment",
                        Utils.AnimationType.SLIDE_DOWN
                );
            }
            // Selects the first page and marks this pair as selected, resetting the envoyees,
            // notifications and offers pairs to their plain drawables.
            if (v.getId() == R.id.ib_demandes_recues || v.getId() == R.id.tv_demandes_recues) {
                mPager.setCurrentItem(0);
                ib_demandes_recues.setBackgroundResource(R.drawable.fond_circled_reception_selected);
                // Passing the current typeface with BOLD keeps its family and adds bold, while
                // setTypeface(null) returns the others to the default.
                tv_demandes_recues.setTypeface(tv_demandes_recues.getTypeface(), Typeface.BOLD);

                ib_demandes_envoyees.setBackgroundResource(R.drawable.fond_circled_envoyees);
                tv_demandes_envoyees.setTypeface(null);
                ib_notifications.setBackgroundResource(R.drawable.fond_circled_notifs);
                tv_notifications.setTypeface(null);
                ib_offres.setBackgroundResource(R.drawable.fond_circled_offres);
                tv_offres.setTypeface(null);
            } else if (v.getId() == R.id.ib_demandes_envoyees || v.getId() == R.id.tv_demandes_envoyees) {
                // The envoyees and retrait pairs replace this screen with another fragment instead
                // of changing the pager page, even though the adapter was created above.
                Utils.switchFragmentWithAnimation(
                        R.id.target_container,
                        new InboxFavorisFragment(),
                        getActivity(),
                        "InboxFavorisFragment",
                        Utils.AnimationType.SLIDE_DOWN
                );
            } else if (v.getId() == R.id.ib_retrait || v.getId() == R.id.tv_retrait) {
                Utils.switchFragmentWithAnimation(
                        R.id.target_container,
                        new RetraitInboxFragment(),
                        getActivity(),
                        "RetraitInboxFragment",
                        Utils.AnimationType.SLIDE_DOWN
                );
            } else if (v.getId() == R.id.ib_notifications || v.getId() == R.id.tv_notifications) {

                // Detaching the adapter empties the pager, and the next click of any bound view
                // recreates it.
                mPager.setAdapter(null);
                ib_demandes_recues.setBackgroundResource(R.drawable.fond_circled_reception);
                tv_demandes_recues.setTypeface(null);
                ib_demandes_envoyees.setBackgroundResource(R.drawable.fond_circled_envoyees);
                tv_demandes_envoyees.setTypeface(null);
                ib_notifications.setBackgroundResource(R.drawable.fond_circled_notifs_selected);
                // tv_demandes_recues was just reset to null, so this label gets the default
                // typeface in bold.
                tv_notifications.setTypeface(tv_demandes_recues.getTypeface(), Typeface.BOLD);
                ib_offres.setBackgroundResource(R.drawable.fond_circled_offres);
                tv_offres.setTypeface(null);
            } else if (v.getId() == R.id.ib_offres || v.getId() == R.id.tv_offres) {
                mPager.setAdapter(null);
                ib_demandes_recues.setBackgroundResource(R.drawable.fond_circled_reception);
                tv_demandes_recues.setTypeface(null);
                ib_demandes_envoyees.setBackgroundResource(R.drawable.fond_circled_envoyees);
                tv_demandes_envoyees.setTypeface(null);
                ib_notifications.setBackgroundResource(R.drawable.fond_circled_notifs);
                tv_notifications.setTypeface(null);
                ib_offres.setBackgroundResource(R.drawable.fond_circled_offres_selected);
                // Same derivation as for notifications: the received label's typeface is the
                // default at this point, so offers becomes default bold.
                tv_offres.setTypeface(tv_demandes_recues.getTypeface(), Typeface.BOLD);
            }
        }
    };

    public void onAttach(Context activity) {
        // The host must be a FragmentActivity, or this cast throws when the fragment is attached.
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inbox, container, false);

       /* Pour les icones */
        this.iv_no_data = (ImageView) v.findViewById(R.id.iv_no_data);
        // Bound as an ImageView to match the field type, though it receives the same click
        // listener as the buttons.
        this.ib_retrait = (ImageView) v.findViewById(R.id.ib_retrait);
        this.tv_retrait = (TextView) v.findViewById(R.id.tv_retrait);
        this.ib_demandes_recues = (ImageButton) v.findViewById(R.id.ib_demandes_recues);
        this.tv_demandes_recues = (TextView) v.findViewById(R.id.tv_demandes_recues);
        this.ib_demandes_envoyees = (ImageButton) v.findViewById(R.id.ib_demandes_envoyees);
        this.tv_demandes_envoyees = (TextView) v.findViewById(R.id.tv_demandes_envoyees);
        this.ib_notifications = (ImageButton) v.findViewById(R.id.ib_notifications);
        this.tv_notifications = (TextView) v.findViewById(R.id.tv_notifications);
        this.ib_offres = (ImageButton) v.findViewById(R.id.ib_offres);
        this.tv_offres = (TextView) v.findViewById(R.id.tv_offres);
        this.fab_add_demande = v.findViewById(R.id.fab_add_demande);

        // The back button keeps its own listener and is not passed through the shared one, so
        // tapping it never creates the pager adapter.
        ImageButton ibBack = (ImageButton) v.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        myContext.getSupportFragmentManager().popBackStackImmediate();
                    }
                }
        );


        /* Pour le ViewPager */
        this.mPager = (ViewPager) v.findViewById(R.id.pager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Keeps one page on each side of the current page alive while swiping.
        this.mPager.setOffscreenPageLimit(1);
        // Every tab, icon and label, and the fab get the shared listener.
        this.ib_demandes_recues.setOnClickListener(this.mEventListener);
        this.tv_demandes_recues.setOnClickListener(this.mEventListener);
        this.ib_demandes_envoyees.setOnClickListener(this.mEventListener);
        this.ib_retrait.setOnClickListener(this.mEventListener);

        this.tv_demandes_envoyees.setOnClickListener(this.mEventListener);
        this.tv_retrait.setOnClickListener(this.mEventListener);
        this.ib_notifications.setOnClickListener(this.mEventListener);
        this.tv_notifications.setOnClickListener(this.mEventListener);
        this.ib_offres.setOnClickListener(this.mEventListener);
        this.tv_offres.setOnClickListener(this.mEventListener);

        // Without this the floating button would not reach the separate fab check in the shared
        // listener.
        this.fab_add_demande.setOnClickListener(this.mEventListener);
        return v;
    }

}
