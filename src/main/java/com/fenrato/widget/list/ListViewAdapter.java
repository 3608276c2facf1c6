package com.fenrato.widget.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items. Subclasses create and bind the rows.
 */
public abstract class ListViewAdapter extends RecyclerView.Adapter<ListViewHolder> {

    private List items;

    public ListViewAdapter(List items) {
        this.items = items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
    }
}
