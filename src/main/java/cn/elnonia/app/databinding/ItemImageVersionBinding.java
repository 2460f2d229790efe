/*
 * Binds the item_image_version layout, whose root is a ConstraintLayout, to eight typed child-view
 * fields: one image, one AppCompat text view and six plain text views. Inflating through either
 * overload and binding an existing view both finish in bind. bind resolves the children one by one
 * and fails on the first absent id. The private constructor sets each field once, so callers get
 * direct, non-null handles to the item's views.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemImageVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivGms;

  @NonNull
  public final TextView tvBadge1;

  @NonNull
  public final TextView tvBadge2;

  @NonNull
  public final AppCompatTextView tvCurrDesc;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvVersionName;

  private ItemImageVersionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivGms,
      @NonNull TextView tvBadge1, @NonNull TextView tvBadge2, @NonNull AppCompatTextView tvCurrDesc,
      @NonNull TextView tvTime, @NonNull TextView tvTip, @NonNull TextView tvUpdate,
      @NonNull TextView tvVersionName) {
    this.rootView = rootView;
    this.ivGms = ivGms;
    this.tvBadge1 = tvBadge1;
    this.tvBadge2 = tvBadge2;
    this.tvCurrDesc = tvCurrDesc;
    this.tvTime = tvTime;
    this.tvTip = tvTip;
    this.tvUpdate = tvUpdate;
    this.tvVersionName = tvVersionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageVersionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so no layout params are built from the root's
    // layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_image_version, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflating with false keeps root pointing at the item view, which
      // is what bind needs. A null parent with attachToParent true fails on addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageVersionBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.iv_gms;
      ImageView ivGms = ViewBindings.findChildViewById(rootView, id);
      if (ivGms == null) {
        break missingId;
      }

      id = R.id.tv_badge1;
      TextView tvBadge1 = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge1 == null) {
        break missingId;
      }

      id = R.id.tv_badge2;
      TextView tvBadge2 = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge2 == null) {
        break missingId;
      }

      id = R.id.tv_curr_desc;
      // The lookup is generic, so the target type comes from the assignment. A view with this id
      // that is not an AppCompatTextView raises ClassCastException here instead of returning null.
      AppCompatTextView tvCurrDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrDesc == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_update;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root itself must be a ConstraintLayout
      // or the cast throws.
      return new ItemImageVersionBinding((ConstraintLayout) rootView, ivGms, tvBadge1, tvBadge2,
          tvCurrDesc, tvTime, tvTip, tvUpdate, tvVersionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
