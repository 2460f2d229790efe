/*
 * Inflates or wraps item_login_history and exposes an inner ConstraintLayout container, an
 * ImageView and three TextViews as typed fields alongside the root. The inflate overloads create
 * the view tree, attach it only if asked, and pass the root to bind. bind finds each child by id
 * and throws a NullPointerException naming the first one it cannot find, so callers never see a
 * binding with a missing field.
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
 * Typed references to the views of item_login_history. Once bind returns, every non-null field holds its view.
 */
public final class ItemLoginHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout under the root, distinct from rootView because it is found by the
   * cl_container id.
   */
  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvIsCurrentDevice;

  @NonNull
  public final TextView tvName;

  private ItemLoginHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContainer, @NonNull ImageView ivRight, @NonNull TextView tvDesc,
      @NonNull TextView tvIsCurrentDevice, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.ivRight = ivRight;
    this.tvDesc = tvDesc;
    this.tvIsCurrentDevice = tvIsCurrentDevice;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoginHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is detached and has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoginHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root, which bind can cast. Attaching
    // happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_login_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoginHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups go in the order cl_container, iv_right, tv_desc, tv_is_current_device, tvName. A
    // null at any step jumps straight past the return to the throw.
    missingId: {
      id = R.id.cl_container;
      ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_is_current_device;
      // A view with this id that is not a TextView throws ClassCastException on the generic
      // assignment, not the missing-id exception.
      TextView tvIsCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvIsCurrentDevice == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root cast runs last, so a wrong root type is reported only after all five children
      // were found.
      return new ItemLoginHistoryBinding((ConstraintLayout) rootView, clContainer, ivRight, tvDesc,
          tvIsCurrentDevice, tvName);
    }
    // For example, if tv_desc is absent, id still holds tv_desc here, and its full resource name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
