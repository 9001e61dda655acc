/*
 * Wraps another RecyclerView adapter and mixes header rows into its list. setSections sorts the
 * sections, gives each one a position in the combined list and keys them by that position. Every
 * other method asks that map whether a position is a header; otherwise it maps the position back
 * to the wrapped adapter's row by subtracting the headers before it. Header rows get their own
 * view type and holder, and all other types, holders and bindings go to the wrapped adapter.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;

import java.util.Arrays;

/**
 * Shows the rows of another adapter under section headers (a date, for the operations history).
 * A section starts before the row of the wrapped list at its firstPosition.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of header rows. The wrapped adapter's types are shifted up by one, so a base type
     * of 0 or more never equals this value.
     */
    private static final int SECTION_TYPE = -1;

    private final Context mContext;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by sectionedPosition. append keeps the keys sorted only because setSections hands them
     * over in increasing order.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();

    @SuppressWarnings("rawtypes")
    public SimpleSectionedRecyclerViewAdapter(Context context, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mBaseAdapter = baseAdapter;
        // Only a full change of the wrapped adapter is passed on; the combined list is then
        // redrawn with the sections as last set.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public SectionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_text);
        }
    }

    public void setSections(Section[] sections) {
        mSections.clear();
        // Sorting a copy leaves the caller's array order alone, but the Section objects are shared
        // and get their sectionedPosition written.
        Section[] sorted = sections.clone();
        Arrays.sort(sorted, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        int offset = 0;
        for (Section section : sorted) {
            // Each earlier header pushes later ones down by one: firstPositions 0 and 3 give
            // sectioned positions 0 and 4.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            offset++;
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /** The row of the wrapped list shown at this position of the sectioned list. */
    public int sectionedPositionToPosition(int sectionedPosition) {
        // A header has no row in the wrapped list.
        if (isSectionHeaderPosition(sectionedPosition)) return RecyclerView.NO_POSITION;
        int offset = 0;
        // Counts the headers placed before this position; the loop can stop at the first one not
        // before it because the keys are sorted. With headers at 0 and 4, position 2 maps to row 1
        // and position 5 maps to row 3.
        for (int i = 0; i < mSections.size() && mSections.valueAt(i).sectionedPosition < sectionedPosition; i++) {
            offset--;
        }
        return sectionedPosition + offset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.section_header, parent, false));
        }
        // Undoes the +1 shift made in getItemViewType.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // One extra row per section.
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
