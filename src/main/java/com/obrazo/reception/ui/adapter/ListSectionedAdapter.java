/*
 * Shows a base RecyclerView adapter with header rows inserted between its items. setSections works
 * out each header's position in the combined list and keys the headers by it in a SparseArray.
 * Every other position is mapped back to a base position by subtracting the number of headers at
 * or before it, and view types, holders, binding and ids are then forwarded to the base adapter.
 * Header positions are computed from base positions only when setSections runs, so setSections has
 * to be called again when the base items move.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps another adapter and puts a coloured header row before given positions of it. Changes of
 * the wrapped adapter are passed on as a full refresh.
 */
public class ListSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header rows use view type -1. A base adapter that also returns -1 would have its rows
     * inflated and bound as headers.
     */
    private static final int SECTION_TYPE = -1;

    private final Context context;
    private final int sectionLayout;
    private final int sectionTextId;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Keyed by the position in this adapter, i.e. with the headers counted.
     */
    private final SparseArray<Section> sections = new SparseArray<>();

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        @ColorInt
        final int color;
        /**
         * Set by setSections to firstPosition plus the number of headers sorted before it.
         */
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title, @ColorInt int color) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.color = color;
        }
    }

    public ListSectionedAdapter(Context context, @LayoutRes int sectionLayout, @IdRes int sectionTextId, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionLayout = sectionLayout;
        this.sectionTextId = sectionTextId;
        this.baseAdapter = baseAdapter;
        // Any change in the base adapter, even to a single item, is answered with a full refresh.
        // This is needed because header positions shift whenever base positions change.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Example: sections at base positions 3 and 0 are sorted to 0 and 3 and placed at 0 and 4.
     * With 5 base items the combined list is H, b0, b1, b2, H, b3, b4. The clone keeps the
     * caller's array order, but the Section objects themselves get their sectionedPosition
     * overwritten. Because the sections are sorted, append always adds keys in ascending order.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        int offset = 0;
        for (Section section : sorted) {
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * Counts the headers whose sectionedPosition is at or before the given position. Example: with
     * headers at 0 and 4, position 5 passes both, so the offset is -2 and the base position is 3.
     * It is only meant for non-header positions.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionLayout, parent, false);
            return new SectionViewHolder(view, sectionTextId);
        }
        // Holders for base rows come from the base adapter. onBindViewHolder therefore hands them
        // back to it with an unchecked call.
        return baseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            Section section = sections.get(position);
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.title.setText(section.title);
            sectionViewHolder.itemView.setBackgroundColor(section.color);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index: the first header gets
        // MAX_VALUE, the second MAX_VALUE - 1. Base item ids in that range would collide with
        // them.
        return isSectionHeaderPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : baseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Each header adds one row to the base count.
        return baseAdapter.getItemCount() + sections.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }
}
