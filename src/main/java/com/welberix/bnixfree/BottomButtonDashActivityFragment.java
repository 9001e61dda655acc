/*
 * Renders a bottom navigation bar of six clickable views and routes each tap to a screen swap in
 * R.id.target_container, to a payment-method bottom sheet, or to the Freshchat conversation list.
 * onCreateView inflates the bar and attaches the one shared listener mEventListener to every view.
 * The listener picks its behavior from the type of the parent fragment that embeds this bar, so
 * the button for the screen already shown generally has no case and does nothing. Every swap goes
 * through Utils.switchFragmentWithAnimation with SLIDE_DOWN and a tag string. The scan and
 * parameters views both open the same sheet, whose two images start ScanZxingActivityFragment with
 * a "moyenPay" argument.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welberix.bnixfree.Util.Utils;

import static com.welberix.bnixfree.Util.Utils.AnimationType.SLIDE_DOWN;

/**
 * The bar must be added as a child fragment of a host screen, because getParentFragment decides
 * every routing branch; with no parent or an unlisted parent type, the final else branch handles
 * the taps.
 */
public class BottomButtonDashActivityFragment extends Fragment {
    /**
     * One listener instance is shared by all six views and dispatches on v.getId(); it is created
     * with the fragment, so it already exists when onCreateView wires the buttons.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Host is the dashboard: btHome has no case here, so tapping it while the dashboard is
            // already shown does nothing.
            if (getParentFragment() instanceof DashboardParticulierActivityFragment){
            switch (v.getId()) {
                // Builds a fresh CartesActivityFragment on each tap rather than reusing one, and
                // passes getActivity() so the helper can reach the activity-level container.
                case R.id.btCartes:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new CartesActivityFragment(), getActivity(), "CartesActivityFragment", SLIDE_DOWN);

                    break;
                case R.id.btOperations:

                    Utils.switchFragmentWithAnimation(R.id.target_container, new OperationsActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);

                    break;
                // ib_scan and btParametres share this case by fall-through, so both open the
                // identical payment sheet.
                case R.id.ib_scan:
                case R.id.btParametres:
                    // Resets the shared static Utils.active to "0" before the sheet opens, and the
                    // log line records the value that was set.
                    Utils.active ="0";
                    Log.i("Bottom", "active "+Utils.active);
                    // Declared final so the two image listeners below can capture it and cancel
                    // the sheet after starting the scan screen.
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                    bottomSheetDialog.setContentView(R.layout.dialog_pay_visa_bfree);
                    // Both lookups depend on dialog_pay_visa_bfree containing these IDs; a missing
                    // ID returns null, and the setOnClickListener calls below would then throw.
                    ImageView iv_bfree = bottomSheetDialog.findViewById(R.id.iv_bfree);
                    ImageView iv_visa = bottomSheetDialog.findViewById(R.id.iv_visa);

                    // Each tap builds a new Bundle and a new ScanZxingActivityFragment, so
                    // repeated taps never share arguments or instances.
                    iv_bfree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            // Passes the chosen method to ScanZxingActivityFragment under the key
                            // "moyenPay"; this image sends "BfreePay" and the visa image sends
                            // "VisaPay".
                            args.putString("moyenPay", "BfreePay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            // Arguments are attached before the fragment is handed to the switch
                            // helper, so they are already present when the new fragment reads
                            // them.
                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            // Cancelling closes the sheet, which otherwise stays on top of the
                            // newly shown scan screen.
                            bottomSheetDialog.cancel();
                        }
                    });
                    iv_visa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            args.putString("moyenPay", "VisaPay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            bottomSheetDialog.cancel();
                        }
                    });
                    // Nothing appears until show(); the sheet then stays up until an image is
                    // tapped or the user dismisses it.
                    bottomSheetDialog.show();

                    break;
                case R.id.btInbox:
                    // Opens the Freshchat conversation list from the SDK instead of swapping a
                    // fragment into target_container.
                    Freshchat.showConversations(getContext());

                    break;
            }
        } else if (getParentFragment() instanceof CartesActivityFragment){
            // Host is the cards screen: btCartes has no case, so it is ignored; the other cases
            // mirror the dashboard branch, with btHome added.
            switch (v.getId()) {
                case R.id.btHome:
                    // From a host other than the dashboard, btHome returns by creating a new
                    // dashboard instance rather than popping the back stack.
                    Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), getActivity(), "DashboardParticulierActivityFragment", SLIDE_DOWN);

                    break;
                case R.id.btOperations:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new OperationsActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);

                    break;
                case R.id.ib_scan:
                case R.id.btParametres:
                    Utils.active ="0";
                    Log.i("Bottom", "active "+Utils.active);
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                    bottomSheetDialog.setContentView(R.layout.dialog_pay_visa_bfree);
                    ImageView iv_bfree = bottomSheetDialog.findViewById(R.id.iv_bfree);
                    ImageView iv_visa = bottomSheetDialog.findViewById(R.id.iv_visa);

                    iv_bfree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            args.putString("moyenPay", "BfreePay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            bottomSheetDialog.cancel();
                        }
                    });
                    iv_visa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            args.putString("moyenPay", "VisaPay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            bottomSheetDialog.cancel();
                        }
                    });
                    bottomSheetDialog.show();

                    break;
                case R.id.btInbox:
                    Freshchat.showConversations(getContext());

                    break;
            }
        } else if (getParentFragment() instanceof ScanActivityFragment){
            // Host is the scan screen: neither ib_scan nor btParametres has a case, so the payment
            // sheet cannot be reopened from here, and only home, cards, operations and inbox
            // respond.
            switch (v.getId()) {
                case R.id.btHome:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), getActivity(), "DashboardParticulierActivityFragment", SLIDE_DOWN);

                    break;
                case R.id.btCartes:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new CartesActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);
                    break;
                case R.id.btOperations:

                    Utils.switchFragmentWithAnimation(R.id.target_container, new OperationsActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);

                    break;

                case R.id.btInbox:
                    Freshchat.showConversations(getContext());

                    break;


            }
        } else if (getParentFragment() instanceof OperationsActivityFragment){
            // Host is the operations screen: btOperations has no case, while scan and parameters
            // still open the payment sheet.
            switch (v.getId()) {
                case R.id.btHome:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), getActivity(), "DashboardParticulierActivityFragment", SLIDE_DOWN);

                    break;
                case R.id.btCartes:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new CartesActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);
                    break;

                case R.id.ib_scan:
                case R.id.btParametres:
                    Utils.active ="0";
                    Log.i("Bottom", "active "+Utils.active);
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                    bottomSheetDialog.setContentView(R.layout.dialog_pay_visa_bfree);
                    ImageView iv_bfree = bottomSheetDialog.findViewById(R.id.iv_bfree);
                    ImageView iv_visa = bottomSheetDialog.findViewById(R.id.iv_visa);

                    iv_bfree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            args.putString("moyenPay", "BfreePay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            bottomSheetDialog.cancel();
                        }
                    });
                    iv_visa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            args.putString("moyenPay", "VisaPay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            bottomSheetDialog.cancel();
                        }
                    });
                    bottomSheetDialog.show();

                    break;

                case R.id.btInbox:
                    Freshchat.showConversations(getContext());

                    break;
            }
        }else if (getParentFragment() instanceof InboxActivityFragment){
            // Host is the inbox screen: btInbox has no case, so Freshchat is not reopened; the
            // home case is listed last but behaves as in the other branches.
            switch (v.getId()) {
                case R.id.btCartes:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new CartesActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);

                    break;
                case R.id.btOperations:

                    Utils.switchFragmentWithAnimation(R.id.target_container, new OperationsActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);

                    break;
                case R.id.ib_scan:
                case R.id.btParametres:
                    Utils.active ="0";
                    Log.i("Bottom", "active "+Utils.active);
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                    bottomSheetDialog.setContentView(R.layout.dialog_pay_visa_bfree);
                    ImageView iv_bfree = bottomSheetDialog.findViewById(R.id.iv_bfree);
                    ImageView iv_visa = bottomSheetDialog.findViewById(R.id.iv_visa);

                    iv_bfree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            args.putString("moyenPay", "BfreePay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            bottomSheetDialog.cancel();
                        }
                    });
                    iv_visa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();

                            args.putString("moyenPay", "VisaPay");
                            ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                            mScanZxingActivityFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                            bottomSheetDialog.cancel();
                        }
                    });
                    bottomSheetDialog.show();

                    break;

                case R.id.btHome:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), getActivity(), "DashboardParticulierActivityFragment", SLIDE_DOWN);

                    break;
            }
        }else {
                // Fallback for any other parent, including none: each of the six views has a case
                // here, so this is the only branch where every button acts.
                switch (v.getId()) {
                    case R.id.btHome:
                        Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), getActivity(), "DashboardParticulierActivityFragment", SLIDE_DOWN);

                        break;
                    case R.id.btCartes:
                        Utils.switchFragmentWithAnimation(R.id.target_container, new CartesActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);

                        break;
                    case R.id.btOperations:

                        Utils.switchFragmentWithAnimation(R.id.target_container, new OperationsActivityFragment(), getActivity(), "VerifNumberActivityFragment", SLIDE_DOWN);

                        break;
                    case R.id.ib_scan:
                    case R.id.btParametres:
                        Utils.active ="0";
                        Log.i("Bottom", "active "+Utils.active);
                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                        bottomSheetDialog.setContentView(R.layout.dialog_pay_visa_bfree);
                        ImageView iv_bfree = bottomSheetDialog.findViewById(R.id.iv_bfree);
                        ImageView iv_visa = bottomSheetDialog.findViewById(R.id.iv_visa);

                        iv_bfree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle args = new Bundle();

                                args.putString("moyenPay", "BfreePay");
                                ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                                mScanZxingActivityFragment.setArguments(args);
                                Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                                bottomSheetDialog.cancel();
                            }
                        });
                        iv_visa.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle args = new Bundle();

                                args.putString("moyenPay", "VisaPay");
                                ScanZxingActivityFragment mScanZxingActivityFragment = new ScanZxingActivityFragment();

                                mScanZxingActivityFragment.setArguments(args);
                                Utils.switchFragmentWithAnimation(R.id.target_container, mScanZxingActivityFragment, getActivity(), "ScanActivityFragment", SLIDE_DOWN);
                                bottomSheetDialog.cancel();
                            }
                        });
                        bottomSheetDialog.show();

                        break;
                    case R.id.btInbox:
                        Freshchat.showConversations(getContext());

                        break;
                }
            }
        }
    };
    /**
     * The framework recreates fragments through this no-argument constructor, so any setup must
     * come from lifecycle methods or arguments rather than constructor parameters.
     */
    public BottomButtonDashActivityFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates without attaching to container (the false flag) because the fragment manager
     * attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bottom_button_dash, container, false);
        Button btHome = view.findViewById(R.id.btHome);
        Button btCartes = view.findViewById(R.id.btCartes);
        // btParametres is a LinearLayout rather than a Button, so the whole layout acts as one
        // click target; any view type can take the listener.
        LinearLayout btParametres = view.findViewById(R.id.btParametres);
        Button btOperations = view.findViewById(R.id.btOperations);
        Button btInbox = view.findViewById(R.id.btInbox);
        ImageButton ib_scan = view.findViewById(R.id.ib_scan);
        // A view left out of these calls would never reach mEventListener, so a new bar button
        // needs both a line here and a case in every branch that should handle it.
        btHome.setOnClickListener(mEventListener);
        btCartes.setOnClickListener(mEventListener);
        btParametres.setOnClickListener(mEventListener);
        btOperations.setOnClickListener(mEventListener);
        btInbox.setOnClickListener(mEventListener);
        ib_scan.setOnClickListener(mEventListener);

        return view;
    }

}
