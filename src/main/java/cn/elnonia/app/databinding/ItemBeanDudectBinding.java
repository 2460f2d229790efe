/*
 * Holds typed references to the five required child views of the item_bean_dudect layout under a
 * ConstraintLayout root. The inflate overloads inflate the layout and delegate to bind, and bind
 * can also be used on a tree inflated elsewhere. bind either returns a binding with every field
 * non-null or throws NullPointerException naming the first missing view, in the order ll_card,
 * tv_active, tv_bean, tv_price, tv_title.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Binding for {@link cn.elnonia.app.R.layout#item_bean_dudect}.
 */
public final class ItemBeanDudectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayoutCompat llCard;

    @NonNull
    public final AppCompatTextView tvActive;

    @NonNull
    public final AppCompatTextView tvBean;

    @NonNull
    public final AppCompatTextView tvPrice;

    @NonNull
    public final AppCompatTextView tvTitle;

    /**
     * Private, so the fields are only set by bind after all five lookups succeed.
     */
    private ItemBeanDudectBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayoutCompat llCard, @NonNull AppCompatTextView tvActive,
            @NonNull AppCompatTextView tvBean, @NonNull AppCompatTextView tvPrice,
            @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.llCard = llCard;
        this.tvActive = tvActive;
        this.tvBean = tvBean;
        this.tvPrice = tvPrice;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBeanDudectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null because addView is called on it. When
     * it is false, parent only supplies layout parameters to the inflated root.
     */
    @NonNull
    public static ItemBeanDudectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_bean_dudect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBeanDudectBinding bind(@NonNull View rootView) {
        // Kept outside the labelled block so it survives the break and identifies which lookup
        // returned null.
        int id;
        missingId: {
            id = R.id.ll_card;
            LinearLayoutCompat llCard = ViewBindings.findChildViewById(rootView, id);
            if (llCard == null) {
                break missingId;
            }

            id = R.id.tv_active;
            AppCompatTextView tvActive = ViewBindings.findChildViewById(rootView, id);
            if (tvActive == null) {
                break missingId;
            }

            id = R.id.tv_bean;
            AppCompatTextView tvBean = ViewBindings.findChildViewById(rootView, id);
            if (tvBean == null) {
                break missingId;
            }

            id = R.id.tv_price;
            AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            id = R.id.tv_title;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a root that is not a ConstraintLayout fails here
            // with ClassCastException even when all children are present.
            return new ItemBeanDudectBinding((ConstraintLayout) rootView, llCard, tvActive, tvBean,
                    tvPrice, tvTitle);
        }
        // For example, a layout lacking tv_price breaks out with id equal to R.id.tv_price, and
        // the message ends with that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
