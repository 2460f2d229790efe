/*
 * Gives typed access to the item_choose_zone layout, which has a ConstraintLayout root, one image
 * view and two text views. The inflate overloads build the tree and pass the root to bind. bind
 * looks up iv_stock, tv_stock and tv_zone in that order and builds an instance only when all three
 * are present. Otherwise it throws and names the first missing ID.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemChooseZoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivStock;

  @NonNull
  public final TextView tvStock;

  @NonNull
  public final TextView tvZone;

  /**
   * Private, so instances come only from bind, after its three null checks.
   */
  private ItemChooseZoneBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivStock,
      @NonNull TextView tvStock, @NonNull TextView tvZone) {
    this.rootView = rootView;
    this.ivStock = ivStock;
    this.tvStock = tvStock;
    this.tvZone = tvZone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseZoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind always runs on the new root; attachment, when asked for,
    // is done by the addView below.
    View root = inflater.inflate(R.layout.item_choose_zone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseZoneBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // If tv_stock alone is missing, iv_stock passes, the break happens with id equal to
    // R.id.tv_stock, and tv_zone is never searched.
    missingId: {
      id = R.id.iv_stock;
      ImageView ivStock = ViewBindings.findChildViewById(rootView, id);
      if (ivStock == null) {
        break missingId;
      }

      id = R.id.tv_stock;
      TextView tvStock = ViewBindings.findChildViewById(rootView, id);
      if (tvStock == null) {
        break missingId;
      }

      id = R.id.tv_zone;
      TextView tvZone = ViewBindings.findChildViewById(rootView, id);
      if (tvZone == null) {
        break missingId;
      }

      // The ConstraintLayout cast is only reached after all three lookups succeed; another root
      // type throws ClassCastException here.
      return new ItemChooseZoneBinding((ConstraintLayout) rootView, ivStock, tvStock, tvZone);
    }
    // Turns the integer ID held at the break into its readable resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
