/*
 * Holds typed references to the views of the item_batch_apps layout, created by the inflate
 * overloads or by calling bind on an existing tree. bind looks up four child views in a fixed
 * order and throws, naming the first missing id. The fifth field, uploadedItem, is the root itself
 * rather than a looked-up child, so it and rootView always refer to the same LinearLayout.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Binding for {@link cn.elnonia.app.R.layout#item_batch_apps}.
 */
public final class ItemBatchAppsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView cbChoose;

    @NonNull
    public final LinearLayout llMain;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvPackage;

    @NonNull
    public final LinearLayout uploadedItem;

    /**
     * Private, and only bind calls it after every view has been found. The root and uploadedItem
     * arguments both receive the same object.
     */
    private ItemBatchAppsBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView cbChoose, @NonNull LinearLayout llMain,
            @NonNull TextView tvName, @NonNull TextView tvPackage,
            @NonNull LinearLayout uploadedItem) {
        this.rootView = rootView;
        this.cbChoose = cbChoose;
        this.llMain = llMain;
        this.tvName = tvName;
        this.tvPackage = tvPackage;
        this.uploadedItem = uploadedItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBatchAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBatchAppsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent for layout parameters but never attaches there. Attachment,
        // which requires a non-null parent, is done with addView so that bind always receives the
        // layout root.
        View root = inflater.inflate(R.layout.item_batch_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBatchAppsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before each lookup so that, on a break, it names the missing view for the
            // message below.
            id = R.id.cb_choose;
            AppCompatImageView cbChoose = ViewBindings.findChildViewById(rootView, id);
            if (cbChoose == null) {
                break missingId;
            }

            id = R.id.ll_main;
            LinearLayout llMain = ViewBindings.findChildViewById(rootView, id);
            if (llMain == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_package;
            TextView tvPackage = ViewBindings.findChildViewById(rootView, id);
            if (tvPackage == null) {
                break missingId;
            }

            // No lookup and no null check: the root passed in is reused and cast, which fails with
            // ClassCastException if the root is not a LinearLayout.
            LinearLayout uploadedItem = (LinearLayout) rootView;

            return new ItemBatchAppsBinding((LinearLayout) rootView, cbChoose, llMain, tvName,
                    tvPackage, uploadedItem);
        }
        // Resolves the failing id to its resource name for the exception text, for example one
        // ending in id/tv_name when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
