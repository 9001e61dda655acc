/*
 * Lists ContactVO entries as rows of template_contact_item. On each bind it asks a server, through
 * Utils.api_call, whether the contact's phone number is known. While the reply is pending the row
 * shows a progress bar. A success value of 1 hides both the progress bar and the invite button;
 * any other value shows the invite button. The row's tag ties each asynchronous reply to the
 * contact it was requested for, because holders are reused while requests are still in flight.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.ContactVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactsAdapter extends RecyclerView.Adapter {

    public final Context mContext;
    public ArrayList<ContactVO> contacts;

    public ContactsAdapter(Context context, ArrayList<ContactVO> _contacts) {
        this.mContext = context;
        this.contacts = _contacts;

    }


    public final class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvContactName,tvPhoneNumber;
        public Button bt_inviter;
        public ProgressBar pb_pending;
        public MyViewHolder(View view) {
            super(view);
            ImageView contactImage = itemView.findViewById(R.id.ivContactImage);
            tvContactName = itemView.findViewById(R.id.tvContactName);
            tvPhoneNumber = itemView.findViewById(R.id.tvPhoneNumber);
            bt_inviter = itemView.findViewById(R.id.bt_inviter);
            pb_pending = itemView.findViewById(R.id.pb_pending);

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_contact_item, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        ContactVO contact = contacts.get(position);
        viewHolder.tvContactName.setText(contact.getContactName());
        viewHolder.tvPhoneNumber.setText(contact.getContactPhoneNumber());
        // The tag is the key that the reply callback checks, so it must be set before the request
        // is sent.
        viewHolder.itemView.setTag(contact);
        // Resets a reused holder to the waiting state. This hides any invite button left over from
        // a previous contact.
        viewHolder.pb_pending.setVisibility(View.VISIBLE);
        viewHolder.bt_inviter.setVisibility(View.GONE);

    // Each bind sends its own request, so scrolling a row back into view sends the request again.
    HashMap params = new HashMap<>();
        params.put("contact", contact.getContactPhoneNumber());

        String urls = "https://internal.api.example/v4-003/check_number.php";

        // The callback writes to this holder only if it still shows the same contact when the
        // reply arrives.
        Utils.api_call(mContext, urls, 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                // Reference comparison. For example, a holder bound to contact A is rebound to B
                // before A's reply arrives; the tag is now B, so A's reply is ignored and B's
                // result is not overwritten.
                if (viewHolder.itemView.getTag() != contact) {
                    return;
                }
                try {
                    JSONObject resultObject = new JSONObject(response);
                    if (resultObject.getInt("success") == 1) {

                        // getJSONArray throws JSONException when "data" is missing or not an
                        // array. That skips the two visibility changes below, leaving the progress
                        // bar shown.
                        resultObject.getJSONArray("data");

                        viewHolder.pb_pending.setVisibility(View.GONE);
                        viewHolder.bt_inviter.setVisibility(View.GONE);

                    } else {
                        viewHolder.pb_pending.setVisibility(View.GONE);
                        viewHolder.bt_inviter.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void OnError(String errorResponse) {

            }

        });

    }



    @Override
    public final int getItemCount() {
        return contacts.size();
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }
}
