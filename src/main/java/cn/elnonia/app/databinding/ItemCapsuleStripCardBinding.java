/*
 * Holds typed references to the five required child views of the item_capsule_strip_card layout
 * under a FrameLayout root. Callers either inflate through the overloads, which then call bind, or
 * call bind on an existing tree. bind checks btnStripRun, ivStripIcon, tvStripBadge, tvStripMeta
 * and tvStripTitle in that order and throws NullPointerException naming the first one absent, so a
 * returned binding holds no null view.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Binding for {@link cn.elnonia.app.R.layout#item_capsule_strip_card}.
 */
public final class ItemCapsuleStripCardBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Typed as TextView. Since the lookup result is assigned to this type, the view in the layout
     * must be a TextView or a subclass, or bind fails with ClassCastException.
     */
    @NonNull
    public final TextView btnStripRun;

    @NonNull
    public final ImageView ivStripIcon;

    @NonNull
    public final TextView tvStripBadge;

    @NonNull
    public final TextView tvStripMeta;

    @NonNull
    public final TextView tvStripTitle;

    /**
     * Private; reached only from bind once every lookup has returned a view.
     */
    private ItemCapsuleStripCardBinding(@NonNull FrameLayout rootView,
            @NonNull TextView btnStripRun, @NonNull ImageView ivStripIcon,
            @NonNull TextView tvStripBadge, @NonNull TextView tvStripMeta,
            @NonNull TextView tvStripTitle) {
        this.rootView = rootView;
        this.btnStripRun = btnStripRun;
        this.ivStripIcon = ivStripIcon;
        this.tvStripBadge = tvStripBadge;
        this.tvStripMeta = tvStripMeta;
        this.tvStripTitle = tvStripTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCapsuleStripCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and no attachment, so root layout attributes that need a
        // parent are not applied until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCapsuleStripCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never lets the inflater attach, so bind receives the layout root. When attachToParent is
        // true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.item_capsule_strip_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCapsuleStripCardBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup so that the error path after the block can name the
        // one that failed.
        int id;
        missingId: {
            id = R.id.btnStripRun;
            TextView btnStripRun = ViewBindings.findChildViewById(rootView, id);
            if (btnStripRun == null) {
                break missingId;
            }

            id = R.id.ivStripIcon;
            ImageView ivStripIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivStripIcon == null) {
                break missingId;
            }

            id = R.id.tvStripBadge;
            TextView tvStripBadge = ViewBindings.findChildViewById(rootView, id);
            if (tvStripBadge == null) {
                break missingId;
            }

            id = R.id.tvStripMeta;
            TextView tvStripMeta = ViewBindings.findChildViewById(rootView, id);
            if (tvStripMeta == null) {
                break missingId;
            }

            id = R.id.tvStripTitle;
            TextView tvStripTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvStripTitle == null) {
                break missingId;
            }

            return new ItemCapsuleStripCardBinding((FrameLayout) rootView, btnStripRun, ivStripIcon,
                    tvStripBadge, tvStripMeta, tvStripTitle);
        }
        // For example, a missing tvStripMeta leaves id equal to R.id.tvStripMeta, whose resource
        // name is appended to the thrown message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
