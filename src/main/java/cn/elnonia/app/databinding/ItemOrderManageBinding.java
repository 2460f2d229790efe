/*
 * Binds the item_order_manage layout to typed references. Both inflate overloads build the view
 * tree and pass its root to bind, and bind can also be called on a root the caller already has.
 * bind looks up the divider, the status container and four text views by ID and stores them in a
 * new instance, so every returned binding holds non-null references to all six children plus the
 * ConstraintLayout root.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemOrderManageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout layoutStatus;

  @NonNull
  public final TextView tvOrderAmount;

  @NonNull
  public final TextView tvOrderDuration;

  @NonNull
  public final TextView tvOrderStatus;

  @NonNull
  public final TextView tvOrderTitle;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private ItemOrderManageBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull LinearLayout layoutStatus, @NonNull TextView tvOrderAmount,
      @NonNull TextView tvOrderDuration, @NonNull TextView tvOrderStatus,
      @NonNull TextView tvOrderTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.layoutStatus = layoutStatus;
    this.tvOrderAmount = tvOrderAmount;
    this.tvOrderDuration = tvOrderDuration;
    this.tvOrderStatus = tvOrderStatus;
    this.tvOrderTitle = tvOrderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it; attaching is
    // always false here and is done by hand below, so the parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_order_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderManageBinding bind(@NonNull View rootView) {
    // Track the ID being looked up so the first missing view can be named.
    int id;
    // Each lookup sets id before searching, and the first null result breaks out of the block with
    // id still naming that view. For example, if the divider and layout_status are found but
    // tv_order_amount is not, the break leaves id as R.id.tv_order_amount and the exception names
    // that resource.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout_status;
      LinearLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatus == null) {
        break missingId;
      }

      id = R.id.tv_order_amount;
      TextView tvOrderAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderAmount == null) {
        break missingId;
      }

      id = R.id.tv_order_duration;
      TextView tvOrderDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderDuration == null) {
        break missingId;
      }

      id = R.id.tv_order_status;
      TextView tvOrderStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderStatus == null) {
        break missingId;
      }

      id = R.id.tv_order_title;
      TextView tvOrderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ItemOrderManageBinding((ConstraintLayout) rootView, divider, layoutStatus,
          tvOrderAmount, tvOrderDuration, tvOrderStatus, tvOrderTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
