/*
 * Holds typed references to the icon and three text views of the item_capsule_sku_row layout,
 * whose root is a LinearLayout. The inflate overloads create the view tree and pass it to bind.
 * bind looks up ivSkuIcon, tvSkuAction, tvSkuDesc and tvSkuName in that order and throws on the
 * first one missing, so a returned binding never holds a null view.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Binding for {@link cn.elnonia.app.R.layout#item_capsule_sku_row}.
 */
public final class ItemCapsuleSkuRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivSkuIcon;

    @NonNull
    public final TextView tvSkuAction;

    @NonNull
    public final TextView tvSkuDesc;

    @NonNull
    public final TextView tvSkuName;

    /**
     * Private; bind is the only caller and passes only views it has already checked.
     */
    private ItemCapsuleSkuRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSkuIcon,
            @NonNull TextView tvSkuAction, @NonNull TextView tvSkuDesc,
            @NonNull TextView tvSkuName) {
        this.rootView = rootView;
        this.ivSkuIcon = ivSkuIcon;
        this.tvSkuAction = tvSkuAction;
        this.tvSkuDesc = tvSkuDesc;
        this.tvSkuName = tvSkuName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCapsuleSkuRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCapsuleSkuRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, which may be null, only provides layout parameters here. The view is attached
        // below with addView, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_capsule_sku_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCapsuleSkuRowBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that after break missingId it still names the view that
        // was not found.
        int id;
        missingId: {
            id = R.id.ivSkuIcon;
            ImageView ivSkuIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivSkuIcon == null) {
                break missingId;
            }

            id = R.id.tvSkuAction;
            TextView tvSkuAction = ViewBindings.findChildViewById(rootView, id);
            if (tvSkuAction == null) {
                break missingId;
            }

            id = R.id.tvSkuDesc;
            TextView tvSkuDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvSkuDesc == null) {
                break missingId;
            }

            id = R.id.tvSkuName;
            TextView tvSkuName = ViewBindings.findChildViewById(rootView, id);
            if (tvSkuName == null) {
                break missingId;
            }

            // The root is cast to LinearLayout without a lookup, so a different root type throws
            // ClassCastException.
            return new ItemCapsuleSkuRowBinding((LinearLayout) rootView, ivSkuIcon, tvSkuAction,
                    tvSkuDesc, tvSkuName);
        }
        // For example, with tvSkuDesc absent, id is R.id.tvSkuDesc here and its resource name is
        // appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
