/*
 * Gives typed access to the views of the popup_grant_authorize_type layout: a ConstraintLayout
 * with a drag handle, a close icon, a title and two choice containers, each with a label and a
 * description. Callers get an instance from either inflate overload, which inflates the layout and
 * then calls bind, or from bind on an existing root. bind checks nine required children in a fixed
 * order and throws a NullPointerException naming the first missing id. Because of that check,
 * every public field of a returned object is non-null.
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

public final class PopupGrantAuthorizeTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAllPermission;

  @NonNull
  public final ConstraintLayout clViewOnly;

  /**
   * Typed as plain View, so the binding exposes no subtype methods for this handle.
   */
  @NonNull
  public final View dragHandle;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvAllPermission;

  @NonNull
  public final TextView tvAllPermissionDesc;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvViewOnly;

  @NonNull
  public final TextView tvViewOnlyDesc;

  private PopupGrantAuthorizeTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAllPermission, @NonNull ConstraintLayout clViewOnly,
      @NonNull View dragHandle, @NonNull ImageView ivClose, @NonNull TextView tvAllPermission,
      @NonNull TextView tvAllPermissionDesc, @NonNull TextView tvTitle,
      @NonNull TextView tvViewOnly, @NonNull TextView tvViewOnlyDesc) {
    this.rootView = rootView;
    this.clAllPermission = clAllPermission;
    this.clViewOnly = clViewOnly;
    this.dragHandle = dragHandle;
    this.ivClose = ivClose;
    this.tvAllPermission = tvAllPermission;
    this.tvAllPermissionDesc = tvAllPermissionDesc;
    this.tvTitle = tvTitle;
    this.tvViewOnly = tvViewOnly;
    this.tvViewOnlyDesc = tvViewOnlyDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGrantAuthorizeTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGrantAuthorizeTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used to build layout params here. Attaching is done separately below, so
    // the value passed to bind is always the layout root and never the parent. attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.popup_grant_authorize_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGrantAuthorizeTypeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step assigns id before its lookup, so at any break id still names the view that was not
    // found.
    missingId: {
      // The checks run in alphabetical order of the ids. If cl_view_only and tv_title were both
      // missing, the message would name cl_view_only because it is checked first.
      id = R.id.cl_all_permission;
      ConstraintLayout clAllPermission = ViewBindings.findChildViewById(rootView, id);
      if (clAllPermission == null) {
        break missingId;
      }

      id = R.id.cl_view_only;
      ConstraintLayout clViewOnly = ViewBindings.findChildViewById(rootView, id);
      if (clViewOnly == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_all_permission;
      TextView tvAllPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvAllPermission == null) {
        break missingId;
      }

      id = R.id.tv_all_permission_desc;
      TextView tvAllPermissionDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAllPermissionDesc == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_view_only;
      TextView tvViewOnly = ViewBindings.findChildViewById(rootView, id);
      if (tvViewOnly == null) {
        break missingId;
      }

      id = R.id.tv_view_only_desc;
      TextView tvViewOnlyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvViewOnlyDesc == null) {
        break missingId;
      }

      // Casting rootView requires the layout's root element to be a ConstraintLayout. A different
      // root type throws ClassCastException after all lookups have passed.
      return new PopupGrantAuthorizeTypeBinding((ConstraintLayout) rootView, clAllPermission,
          clViewOnly, dragHandle, ivClose, tvAllPermission, tvAllPermissionDesc, tvTitle,
          tvViewOnly, tvViewOnlyDesc);
    }
    // getResourceName returns the package:type/entry form, so a missing tv_view_only yields a
    // message ending in a name like package:id/tv_view_only.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
