/*
 * Binds activity_login_detail to a title binding and six TextViews. inflate inflates the layout
 * and calls bind, which looks up appbar and then tv_add_to_black, tv_brand, tv_delete_device,
 * tv_login_time, tv_model and tvName in that order, storing each id first so a null can break to
 * one shared throw naming it. The private constructor runs only after every lookup succeeded, so a
 * returned binding has all fields set.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of activity_login_detail. Once bind returns, every non-null field holds its view.
 */
public final class ActivityLoginDetailBinding implements ViewBinding {
  /**
   * Root view handed out by getRoot; filled from the inflated view cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding built from the view under the appbar id.
   */
  @NonNull
  public final CommonTitleLayoutBinding appbar;

  @NonNull
  public final TextView tvAddToBlack;

  @NonNull
  public final TextView tvBrand;

  @NonNull
  public final TextView tvDeleteDevice;

  @NonNull
  public final TextView tvLoginTime;

  @NonNull
  public final TextView tvModel;

  @NonNull
  public final TextView tvName;

  /**
   * Private, so bind is the only way to obtain an instance.
   */
  private ActivityLoginDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull TextView tvAddToBlack,
      @NonNull TextView tvBrand, @NonNull TextView tvDeleteDevice, @NonNull TextView tvLoginTime,
      @NonNull TextView tvModel, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.tvAddToBlack = tvAddToBlack;
    this.tvBrand = tvBrand;
    this.tvDeleteDevice = tvDeleteDevice;
    this.tvLoginTime = tvLoginTime;
    this.tvModel = tvModel;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if any, only provides layout params; addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_login_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Wrapping happens after the null check, so the nested bind gets an existing view.
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.tv_add_to_black;
      TextView tvAddToBlack = ViewBindings.findChildViewById(rootView, id);
      if (tvAddToBlack == null) {
        break missingId;
      }

      id = R.id.tv_brand;
      TextView tvBrand = ViewBindings.findChildViewById(rootView, id);
      if (tvBrand == null) {
        break missingId;
      }

      id = R.id.tv_delete_device;
      TextView tvDeleteDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteDevice == null) {
        break missingId;
      }

      id = R.id.tv_login_time;
      TextView tvLoginTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTime == null) {
        break missingId;
      }

      id = R.id.tv_model;
      TextView tvModel = ViewBindings.findChildViewById(rootView, id);
      if (tvModel == null) {
        break missingId;
      }

      // The id for this view is tvName, not a snake_case name; the lookup and the error message
      // use it as it is.
      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // All seven lookups found their views here; the argument order matches the field order.
      return new ActivityLoginDetailBinding((ConstraintLayout) rootView, binding_appbar,
          tvAddToBlack, tvBrand, tvDeleteDevice, tvLoginTime, tvModel, tvName);
    }
    // Example: if tv_login_time is missing, the first four lookups pass, id holds
    // R.id.tv_login_time and the message names it; tv_model and tvName are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
