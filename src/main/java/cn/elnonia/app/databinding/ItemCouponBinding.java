/*
 * Builds a holder for the item_coupon layout: a ConstraintLayout root, a Barrier, three image
 * views and eight text views, each kept in a final field. The inflate overloads inflate the layout
 * and pass its root to bind. bind checks all twelve children in a fixed order, stops at the first
 * that is absent and throws with that ID's resource name. It builds the binding only once every
 * lookup has succeeded.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemCouponBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper that extends View, so it is found by ID like the other
   * children and is just as required.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView ivBrandWatermark;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivCoupon;

  @NonNull
  public final TextView tvCondition;

  @NonNull
  public final TextView tvDebugInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvParValue;

  @NonNull
  public final TextView tvRequirement;

  @NonNull
  public final TextView tvScope;

  @NonNull
  public final TextView tvSubscript;

  @NonNull
  public final TextView tvValidTime;

  private ItemCouponBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ImageView ivBrandWatermark, @NonNull ImageView ivCheck, @NonNull ImageView ivCoupon,
      @NonNull TextView tvCondition, @NonNull TextView tvDebugInfo, @NonNull TextView tvName,
      @NonNull TextView tvParValue, @NonNull TextView tvRequirement, @NonNull TextView tvScope,
      @NonNull TextView tvSubscript, @NonNull TextView tvValidTime) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.ivBrandWatermark = ivBrandWatermark;
    this.ivCheck = ivCheck;
    this.ivCoupon = ivCoupon;
    this.tvCondition = tvCondition;
    this.tvDebugInfo = tvDebugInfo;
    this.tvName = tvName;
    this.tvParValue = tvParValue;
    this.tvRequirement = tvRequirement;
    this.tvScope = tvScope;
    this.tvSubscript = tvSubscript;
    this.tvValidTime = tvValidTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the coupon root rather than parent; any
    // attaching is done by the addView below.
    View root = inflater.inflate(R.layout.item_coupon, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCouponBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups fixes which ID an error names. With both tv_name and tv_scope absent,
    // the break happens at tv_name, so only tv_name is reported.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.iv_brand_watermark;
      // A view that carries this ID but is not an ImageView fails with ClassCastException at this
      // assignment, not with the missing-view exception.
      ImageView ivBrandWatermark = ViewBindings.findChildViewById(rootView, id);
      if (ivBrandWatermark == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_coupon;
      ImageView ivCoupon = ViewBindings.findChildViewById(rootView, id);
      if (ivCoupon == null) {
        break missingId;
      }

      id = R.id.tv_condition;
      TextView tvCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvCondition == null) {
        break missingId;
      }

      id = R.id.tv_debug_info;
      TextView tvDebugInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_parValue;
      TextView tvParValue = ViewBindings.findChildViewById(rootView, id);
      if (tvParValue == null) {
        break missingId;
      }

      id = R.id.tv_requirement;
      TextView tvRequirement = ViewBindings.findChildViewById(rootView, id);
      if (tvRequirement == null) {
        break missingId;
      }

      id = R.id.tv_scope;
      TextView tvScope = ViewBindings.findChildViewById(rootView, id);
      if (tvScope == null) {
        break missingId;
      }

      id = R.id.tv_subscript;
      TextView tvSubscript = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscript == null) {
        break missingId;
      }

      id = R.id.tv_valid_time;
      TextView tvValidTime = ViewBindings.findChildViewById(rootView, id);
      if (tvValidTime == null) {
        break missingId;
      }

      // All twelve lookups have succeeded by this point; the root cast throws ClassCastException
      // if bind was given a view that is not a ConstraintLayout.
      return new ItemCouponBinding((ConstraintLayout) rootView, barrier, ivBrandWatermark, ivCheck,
          ivCoupon, tvCondition, tvDebugInfo, tvName, tvParValue, tvRequirement, tvScope,
          tvSubscript, tvValidTime);
    }
    // Converts the numeric ID to a readable resource name, e.g. "cn.elnonia.app:id/tv_scope",
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
