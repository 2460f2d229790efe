/*
 * Holds typed references to the views of one storage-purchase item layout, built by bind from an
 * inflated or existing root. The inflate overloads inflate the layout detached, optionally add it
 * to a parent, then call bind. bind either returns a binding over all resolved views or throws,
 * naming the first missing id. Unlike the other fields, itemViewRoot is not looked up but is the
 * root view itself.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutBuyStorageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView itemOldPrice;

  @NonNull
  public final TextView itemPrice;

  /**
   * Same object as rootView and getRoot(), so changes through either reference affect the one root
   * layout.
   */
  @NonNull
  public final ConstraintLayout itemViewRoot;

  @NonNull
  public final AppCompatImageView ivTip;

  @NonNull
  public final TextView tvBuy;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvUseTime;

  private LayoutBuyStorageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView itemOldPrice, @NonNull TextView itemPrice,
      @NonNull ConstraintLayout itemViewRoot, @NonNull AppCompatImageView ivTip,
      @NonNull TextView tvBuy, @NonNull TextView tvName, @NonNull TextView tvUseTime) {
    this.rootView = rootView;
    this.itemOldPrice = itemOldPrice;
    this.itemPrice = itemPrice;
    this.itemViewRoot = itemViewRoot;
    this.ivTip = ivTip;
    this.tvBuy = tvBuy;
    this.tvName = tvName;
    this.tvUseTime = tvUseTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBuyStorageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBuyStorageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the explicit addView below rather than by the inflater, and a
    // true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_buy_storage_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBuyStorageItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_old_price;
      TextView itemOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemOldPrice == null) {
        break missingId;
      }

      id = R.id.item_price;
      TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      // Cast rather than looked up, so it never takes the missing-id path. Once item_old_price and
      // item_price are found, a root that is not a ConstraintLayout fails here with
      // ClassCastException.
      ConstraintLayout itemViewRoot = (ConstraintLayout) rootView;

      id = R.id.iv_tip;
      AppCompatImageView ivTip = ViewBindings.findChildViewById(rootView, id);
      if (ivTip == null) {
        break missingId;
      }

      id = R.id.tv_buy;
      TextView tvBuy = ViewBindings.findChildViewById(rootView, id);
      if (tvBuy == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_use_time;
      TextView tvUseTime = ViewBindings.findChildViewById(rootView, id);
      if (tvUseTime == null) {
        break missingId;
      }

      // Only reached after item_old_price, item_price, iv_tip, tv_buy, tv_name and tv_use_time
      // were all found.
      return new LayoutBuyStorageItemBinding((ConstraintLayout) rootView, itemOldPrice, itemPrice,
          itemViewRoot, ivTip, tvBuy, tvName, tvUseTime);
    }
    // id still holds the first absent view's id, so the message names it. For example, it is
    // R.id.iv_tip if only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
