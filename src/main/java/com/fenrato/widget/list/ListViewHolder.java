/*
 * A RecyclerView row holder that only wraps the given item view.
 */
package com.fenrato.widget.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListViewHolder extends RecyclerView.ViewHolder {

    public ListViewHolder(View itemView) {
        super(itemView);
    }
}
