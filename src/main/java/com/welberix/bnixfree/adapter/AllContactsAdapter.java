/*
 * Fills contact rows with each ContactVO's name and phone number. Binding and counting read
 * contactVOList, which is held by reference. filterList is a separate list that gets the same
 * elements once at construction, so later changes to contactVOList do not reach it.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.ContactVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is declared with a raw type, so onBindViewHolder receives the base ViewHolder type
 * and must cast it.
 */
public final class AllContactsAdapter extends RecyclerView.Adapter {

    public Context mContext;
    public List<ContactVO> contactVOList;
    public ArrayList filterList;

    public AllContactsAdapter(List<ContactVO> contactVOList, Context mContext) {
        this.contactVOList = contactVOList;
        this.mContext = mContext;
        this.filterList = new ArrayList();
        filterList.addAll(contactVOList);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root returns the template's root view unattached, so its layout_*
        // attributes are not applied as layout params here.
        View itemView = LayoutInflater.from(mContext).
                inflate(R.layout.template_contact, null);


        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast always succeeds because onCreateViewHolder only ever creates ContactViewHolder
        // instances.
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        final ContactVO contactVO = contactVOList.get(position);
        contactViewHolder.tvContactName.setText(contactVO.getContactName());
        contactViewHolder.tvPhoneNumber.setText(contactVO.getContactPhoneNumber());

    }

    @Override
    public int getItemCount() {
        return contactVOList.size();
    }

    /**
     * View Holder
     */
    public static final class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView tvContactName;
        public TextView tvPhoneNumber;

        public ContactViewHolder(View itemView) {
            super(itemView);

            ImageView ivContactImage = itemView.findViewById(R.id.ivContactImage);
            tvContactName = itemView.findViewById(R.id.tvContactName);
            tvPhoneNumber = itemView.findViewById(R.id.tvPhoneNumber);


        }
    }
}
