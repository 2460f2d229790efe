// Stand-in for XPopup (com.lxj.xpopup): the built-in list attached to a view.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends AttachPopupView {
    private final String[] data;
    private final int[] iconIds;
    private final OnSelectListener listener;
    private final int bindLayoutId, bindItemLayoutId, contentGravity;

    public AttachListPopupView(@NonNull Context context, String[] data, int[] iconIds, OnSelectListener listener) {
        this(context, data, iconIds, listener, 0, 0, -1);
    }

    /** bindLayoutId / bindItemLayoutId: the popup's and the rows' layouts (0 for the built-in ones). */
    public AttachListPopupView(@NonNull Context context, String[] data, int[] iconIds, OnSelectListener listener,
                               int bindLayoutId, int bindItemLayoutId, int contentGravity) {
        super(context);
        this.data = data;
        this.iconIds = iconIds;
        this.listener = listener;
        this.bindLayoutId = bindLayoutId;
        this.bindItemLayoutId = bindItemLayoutId;
        this.contentGravity = contentGravity;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId != 0 ? bindLayoutId : R.layout.xpopup_attach_list;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        GradientDrawable bg = new GradientDrawable();
        // The background is always plain white here, even behind a custom layout, whereas XPopup
        // gives its built-in list a light or dark themed background.
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(popupInfo.borderRadius);
        popupContainer.setBackground(bg);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        TextListAdapter adapter = new TextListAdapter(data, iconIds, -1, position -> {
            if (listener != null) listener.onSelect(position, data[position]);
            // Every pick dismisses the popup in this stub, whereas XPopup dismisses only while its
            // autoDismiss option is on.
            dismiss();
        });
        if (bindItemLayoutId != 0) adapter.itemLayoutId = bindItemLayoutId;
        adapter.gravity = contentGravity;
        list.setAdapter(adapter);
    }
}
