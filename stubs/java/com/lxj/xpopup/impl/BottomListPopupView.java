// Stand-in for XPopup (com.lxj.xpopup): the built-in list at the bottom of the screen, with a title and a checked row.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BottomPopupView {
    private final CharSequence title;
    private final String[] data;
    private final int[] iconIds;
    private final int checkedPosition;
    private final OnSelectListener listener;

    public BottomListPopupView(@NonNull Context context, CharSequence title, String[] data, int[] iconIds,
                               int checkedPosition, OnSelectListener listener) {
        super(context);
        this.title = title;
        this.data = data;
        this.iconIds = iconIds;
        this.checkedPosition = checkedPosition;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_list;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new TextListAdapter(data, iconIds, checkedPosition, position -> {
            if (listener != null) listener.onSelect(position, data[position]);
            // Every pick dismisses the list here, whereas XPopup dismisses only while its
            // autoDismiss option is on.
            dismiss();
        }));
    }
}
