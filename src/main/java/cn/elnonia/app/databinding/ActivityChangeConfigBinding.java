/*
 * Binds activity_change_config to eleven typed view fields plus the root. inflate inflates the
 * layout, leaves attachment to the caller's flag and passes the root to bind; bind looks up
 * appbar, cl_target, iv_icon and then eight TextViews in declaration order, stopping at the first
 * null and throwing a NullPointerException named after that id. Only after every lookup succeeds
 * does it call the private constructor, so an instance exists only with all fields set. The appbar
 * view is wrapped in CommonTitleLayoutBinding rather than stored directly.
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
 * Typed references to the views of activity_change_config. Once bind returns, every non-null field holds its view.
 */
public final class ActivityChangeConfigBinding implements ViewBinding {
  /**
   * The layout root, exposed only through getRoot; bind fills it by casting the inflated root to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding of the included title layout rather than the view itself.
   */
  @NonNull
  public final CommonTitleLayoutBinding appbar;

  /**
   * A ConstraintLayout nested inside the root, distinct from rootView.
   */
  @NonNull
  public final ConstraintLayout clTarget;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvAvgPrice;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvChooseHint;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTargetConfig;

  @NonNull
  public final TextView tvTargetDesc;

  /**
   * Private: instances come only from bind, which has already checked each argument for null.
   */
  private ActivityChangeConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull ConstraintLayout clTarget,
      @NonNull ImageView ivIcon, @NonNull TextView tvAvgPrice, @NonNull TextView tvChoose,
      @NonNull TextView tvChooseHint, @NonNull TextView tvConfirm, @NonNull TextView tvId,
      @NonNull TextView tvName, @NonNull TextView tvTargetConfig, @NonNull TextView tvTargetDesc) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.clTarget = clTarget;
    this.ivIcon = ivIcon;
    this.tvAvgPrice = tvAvgPrice;
    this.tvChoose = tvChoose;
    this.tvChooseHint = tvChooseHint;
    this.tvConfirm = tvConfirm;
    this.tvId = tvId;
    this.tvName = tvName;
    this.tvTargetConfig = tvTargetConfig;
    this.tvTargetDesc = tvTargetDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied separately below rather than here, so inflation itself never
    // attaches.
    View root = inflater.inflate(R.layout.activity_change_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeConfigBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Done right after the null check, so the nested binding wraps a view known to exist.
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

      id = R.id.tv_avg_price;
      TextView tvAvgPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgPrice == null) {
        break missingId;
      }

      id = R.id.tv_choose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tv_choose_hint;
      TextView tvChooseHint = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseHint == null) {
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

      // The resource id here is tvName rather than a snake_case name; the lookup works the same
      // way.
      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_target_config;
      TextView tvTargetConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetConfig == null) {
        break missingId;
      }

      id = R.id.tv_target_desc;
      TextView tvTargetDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetDesc == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found their views; a missing one would have broken
      // out to the throw below.
      return new ActivityChangeConfigBinding((ConstraintLayout) rootView, binding_appbar, clTarget,
          ivIcon, tvAvgPrice, tvChoose, tvChooseHint, tvConfirm, tvId, tvName, tvTargetConfig,
          tvTargetDesc);
    }
    // Example: if only tv_target_desc is absent, every earlier lookup passes, id holds
    // R.id.tv_target_desc, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
