// Stand-in for XPopup (com.lxj.xpopup): the rows of the built-in list popups.
package com.lxj.xpopup.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;

class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.Holder> {
    interface OnRowClick {
        void onRowClick(int position);
    }

    private static final int CHECKED_COLOR = 0xFF1A73E8;
    private final String[] data;
    private final int[] iconIds;
    private final int checkedPosition;
    private final OnRowClick onRowClick;
    int itemLayoutId = R.layout.xpopup_list_item;
    int gravity = -1;

    TextListAdapter(String[] data, int[] iconIds, int checkedPosition, OnRowClick onRowClick) {
        this.data = data != null ? data : new String[0];
        this.iconIds = iconIds;
        this.checkedPosition = checkedPosition;
        this.onRowClick = onRowClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(data[position]);
        if (gravity != -1) holder.text.setGravity(gravity);
        // The checked row only gets a fixed blue text colour here; XPopup colours it with its
        // configurable primary colour and also shows a check mark.
        if (position == checkedPosition) holder.text.setTextColor(CHECKED_COLOR);
        boolean hasIcon = iconIds != null && position < iconIds.length && iconIds[position] != 0;
        if (holder.icon != null) holder.icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        if (hasIcon && holder.icon != null) holder.icon.setImageResource(iconIds[position]);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) onRowClick.onRowClick(pos);
        });
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView icon;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_text);
            icon = itemView.findViewById(R.id.iv_image);
        }
    }
}
