/*
 * Lists objects by title in a RecyclerView from the adapter's own copy of the list. The
 * constructor copies the given list, and setObjects replaces the copy and refreshes the list. Each
 * bind installs a click handler on the row. The handler looks up both the row's position and the
 * current listener only when the tap happens.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists objects by title. A tap is reported with the row's current adapter position.
 */
public class ObjectListRecyclerAdapter extends RecyclerView.Adapter<ObjectListRecyclerAdapter.ViewHolder> {
    private final Context context;
    /**
     * A private copy, so later changes to the caller's list show only after setObjects. The
     * constructor's addAll throws on a null list, whereas setObjects treats null as empty.
     */
    private final List<com.obrazo.reception.storage.database.greeendao.Object> objects = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public ObjectListRecyclerAdapter(Context context, List<com.obrazo.reception.storage.database.greeendao.Object> objects, OnItemClickListener itemClickListener) {
        this.context = context;
        this.objects.addAll(objects);
        this.itemClickListener = itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        // No refresh is needed here, because the click handlers read this field only when a tap
        // happens.
        this.itemClickListener = itemClickListener;
    }

    public void setObjects(List<com.obrazo.reception.storage.database.greeendao.Object> objects) {
        this.objects.clear();
        if (objects != null) {
            this.objects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public com.obrazo.reception.storage.database.greeendao.Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_object, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewTitle.setText(getItem(position).getTitle());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time instead of using the bound position, so taps
            // after inserts or removals report the row's current index. NO_POSITION, which a row
            // has while it is being removed, is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewTitle;

        ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
        }
    }
}
