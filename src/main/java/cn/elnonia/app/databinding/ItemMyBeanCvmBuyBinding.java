/*
 * Wraps the item_my_bean_cvm_buy layout in typed references to its card container, four text views
 * and root. Both inflate overloads pass the inflated view to bind. bind looks up each child id in
 * a fixed order and either builds the binding or throws, naming the first id it cannot find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of item_my_bean_cvm_buy. Once bind returns, every non-null field holds its view.
 */
public final class ItemMyBeanCvmBuyBinding implements ViewBinding {
  /**
   * Private and returned by getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCard;

  @NonNull
  public final TextView tvBuy;

  @NonNull
  public final TextView tvModelDesc;

  @NonNull
  public final AppCompatTextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, and only after every lookup came back non-null.
   */
  private ItemMyBeanCvmBuyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCard, @NonNull TextView tvBuy, @NonNull TextView tvModelDesc,
      @NonNull AppCompatTextView tvPrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clCard = clCard;
    this.tvBuy = tvBuy;
    this.tvModelDesc = tvModelDesc;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyBeanCvmBuyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, and the
    // result stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyBeanCvmBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root rather than the parent. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_my_bean_cvm_buy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyBeanCvmBuyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cl_card;
      ConstraintLayout clCard = ViewBindings.findChildViewById(rootView, id);
      if (clCard == null) {
        break missingId;
      }

      id = R.id.tv_buy;
      TextView tvBuy = ViewBindings.findChildViewById(rootView, id);
      if (tvBuy == null) {
        break missingId;
      }

      id = R.id.tv_model_desc;
      TextView tvModelDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvModelDesc == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ItemMyBeanCvmBuyBinding((ConstraintLayout) rootView, clCard, tvBuy, tvModelDesc,
          tvPrice, tvTitle);
    }
    // id holds the lookup that failed. For example, if cl_card is found but tv_buy is absent, id
    // is R.id.tv_buy and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
