/*
 * Binds the item_config layout's FrameLayout root and three AppCompatTextView children into a
 * holder with final fields. The inflate overloads inflate the layout and delegate to bind, which
 * looks up tv_coupon, tv_preorder and tv_text in that order and throws for the first one missing.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemConfigBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView tvCoupon;

  @NonNull
  public final AppCompatTextView tvPreorder;

  @NonNull
  public final AppCompatTextView tvText;

  private ItemConfigBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView tvCoupon,
      @NonNull AppCompatTextView tvPreorder, @NonNull AppCompatTextView tvText) {
    this.rootView = rootView;
    this.tvCoupon = tvCoupon;
    this.tvPreorder = tvPreorder;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view as the item root. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConfigBinding bind(@NonNull View rootView) {
    int id;
    // If tv_coupon is found but tv_preorder is not, the break leaves id at R.id.tv_preorder, and
    // that name is what the exception reports.
    missingId: {
      id = R.id.tv_coupon;
      AppCompatTextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tvCoupon == null) {
        break missingId;
      }

      id = R.id.tv_preorder;
      AppCompatTextView tvPreorder = ViewBindings.findChildViewById(rootView, id);
      if (tvPreorder == null) {
        break missingId;
      }

      id = R.id.tv_text;
      AppCompatTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after the three lookups.
      return new ItemConfigBinding((FrameLayout) rootView, tvCoupon, tvPreorder, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
