/*
 * Binds activity_change_dc_zone to typed fields: a title binding, a nested ConstraintLayout, two
 * ImageViews and seven TextViews. Both inflate overloads end in bind, which tries each id in field
 * order, records it in id before the lookup, and breaks out of the labelled block at the first
 * null so the shared throw after the block names that view. When all lookups pass, the return
 * inside the block builds the binding, with the inflated view cast to ConstraintLayout as root.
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

/**
 * Typed references to the views of activity_change_dc_zone. Once bind returns, every non-null field holds its view.
 */
public final class ActivityChangeDcZoneBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot as the single entry point to the whole hierarchy.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Title bar as its own binding, created inside bind from the view found under the appbar id.
   */
  @NonNull
  public final CommonTitleLayoutBinding appbar;

  @NonNull
  public final ConstraintLayout clTarget;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivStock;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStock;

  @NonNull
  public final TextView tvTargetZone;

  @NonNull
  public final TextView tvZone;

  private ActivityChangeDcZoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull ConstraintLayout clTarget,
      @NonNull ImageView ivIcon, @NonNull ImageView ivStock, @NonNull TextView tvChoose,
      @NonNull TextView tvConfirm, @NonNull TextView tvId, @NonNull TextView tvName,
      @NonNull TextView tvStock, @NonNull TextView tvTargetZone, @NonNull TextView tvZone) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.clTarget = clTarget;
    this.ivIcon = ivIcon;
    this.ivStock = ivStock;
    this.tvChoose = tvChoose;
    this.tvConfirm = tvConfirm;
    this.tvId = tvId;
    this.tvName = tvName;
    this.tvStock = tvStock;
    this.tvTargetZone = tvTargetZone;
    this.tvZone = tvZone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeDcZoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeDcZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_change_dc_zone, parent, false);
    // Runs only for attachToParent true, and then parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeDcZoneBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Wrapped only after the null check above, so the nested bind never receives null.
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.cl_target;
      ConstraintLayout clTarget = ViewBindings.findChildViewById(rootView, id);
      if (clTarget == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // The two image views, iv_icon and iv_stock, are looked up separately; either one missing
      // stops the binding.
      id = R.id.iv_stock;
      ImageView ivStock = ViewBindings.findChildViewById(rootView, id);
      if (ivStock == null) {
        break missingId;
      }

      id = R.id.tv_choose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_id;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_stock;
      TextView tvStock = ViewBindings.findChildViewById(rootView, id);
      if (tvStock == null) {
        break missingId;
      }

      id = R.id.tv_target_zone;
      TextView tvTargetZone = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetZone == null) {
        break missingId;
      }

      id = R.id.tv_zone;
      TextView tvZone = ViewBindings.findChildViewById(rootView, id);
      if (tvZone == null) {
        break missingId;
      }

      // All eleven views exist at this point, so every field of the new instance is non-null.
      return new ActivityChangeDcZoneBinding((ConstraintLayout) rootView, binding_appbar, clTarget,
          ivIcon, ivStock, tvChoose, tvConfirm, tvId, tvName, tvStock, tvTargetZone, tvZone);
    }
    // Example: if tv_stock is missing, the lookups up to tvName pass, id is left at R.id.tv_stock,
    // and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
