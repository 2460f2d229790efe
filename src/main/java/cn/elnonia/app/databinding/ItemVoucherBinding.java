/*
 * Binds the item_voucher layout's views to typed fields: two ImageViews, a LinearLayout, four
 * TextViews, a plain View and the ConstraintLayout root. The root is exposed twice, as the private
 * root and as uploadedItem. Both inflate methods end in bind, which looks up each child by id in a
 * fixed order and throws on the first one missing. So a returned object has every field non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemVoucherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iv5;

  @NonNull
  public final ImageView ivDouble;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvDes;

  @NonNull
  public final TextView tvLeftTime;

  @NonNull
  public final TextView tvRightTop;

  @NonNull
  public final TextView tvWhereToUse;

  /**
   * The same object as the root, not a separate child; bind casts the root into it.
   */
  @NonNull
  public final ConstraintLayout uploadedItem;

  @NonNull
  public final View viewCenter;

  private ItemVoucherBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iv5,
      @NonNull ImageView ivDouble, @NonNull LinearLayout llContainer, @NonNull TextView tvDes,
      @NonNull TextView tvLeftTime, @NonNull TextView tvRightTop, @NonNull TextView tvWhereToUse,
      @NonNull ConstraintLayout uploadedItem, @NonNull View viewCenter) {
    this.rootView = rootView;
    this.iv5 = iv5;
    this.ivDouble = ivDouble;
    this.llContainer = llContainer;
    this.tvDes = tvDes;
    this.tvLeftTime = tvLeftTime;
    this.tvRightTop = tvRightTop;
    this.tvWhereToUse = tvWhereToUse;
    this.uploadedItem = uploadedItem;
    this.viewCenter = viewCenter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the inflated root rather than parent;
    // parent here only supplies layout params.
    View root = inflater.inflate(R.layout.item_voucher, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVoucherBinding bind(@NonNull View rootView) {
    int id;
    // Every break leaves id set to the view that was not found. The code after the block turns
    // that id into a resource name for the exception.
    missingId: {
      id = R.id.iv_5;
      ImageView iv5 = ViewBindings.findChildViewById(rootView, id);
      if (iv5 == null) {
        break missingId;
      }

      id = R.id.iv_double;
      ImageView ivDouble = ViewBindings.findChildViewById(rootView, id);
      if (ivDouble == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.tv_des;
      TextView tvDes = ViewBindings.findChildViewById(rootView, id);
      if (tvDes == null) {
        break missingId;
      }

      id = R.id.tv_left_time;
      TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTime == null) {
        break missingId;
      }

      id = R.id.tv_right_top;
      TextView tvRightTop = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTop == null) {
        break missingId;
      }

      id = R.id.tv_where_to_use;
      TextView tvWhereToUse = ViewBindings.findChildViewById(rootView, id);
      if (tvWhereToUse == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own id can never match.
      // uploadedItem is therefore the root cast directly, with no null check and no change to id.
      ConstraintLayout uploadedItem = (ConstraintLayout) rootView;

      id = R.id.view_center;
      View viewCenter = ViewBindings.findChildViewById(rootView, id);
      if (viewCenter == null) {
        break missingId;
      }

      // Both casts throw ClassCastException if the root is not a ConstraintLayout.
      return new ItemVoucherBinding((ConstraintLayout) rootView, iv5, ivDouble, llContainer, tvDes,
          tvLeftTime, tvRightTop, tvWhereToUse, uploadedItem, viewCenter);
    }
    // getResourceName returns the id's full name in package:type/entry form, so a missing tv_des
    // is reported as its id/tv_des name rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
