/*
 * Collects the views of the activity_grant_authorize_type layout, whose root is a FrameLayout,
 * into final fields for direct access. inflate creates the layout without attaching it during
 * inflation and hands its root to bind. bind searches for eleven IDs in a fixed order and builds
 * the instance only when all are present; otherwise it throws NullPointerException naming the
 * first missing ID. The private constructor leaves bind as the only way to obtain an instance.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * activity_grant_authorize_type 布局的视图绑定类。
 */
public final class ActivityGrantAuthorizeTypeBinding implements ViewBinding {
  /**
   * Typed FrameLayout because bind casts the root to it. A root of another layout type fails with
   * ClassCastException in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clAllPermission;

  @NonNull
  public final ConstraintLayout clViewOnly;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ConstraintLayout layoutSheet;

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

  /**
   * vDragHandle and vMask are typed as plain View, so the lookup accepts a widget of any class
   * with these IDs without a narrowing cast.
   */
  @NonNull
  public final View vDragHandle;

  @NonNull
  public final View vMask;

  /**
   * Called only from bind, with views it has already checked against null, so every field is
   * non-null.
   */
  private ActivityGrantAuthorizeTypeBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clAllPermission, @NonNull ConstraintLayout clViewOnly,
      @NonNull ImageView ivClose, @NonNull ConstraintLayout layoutSheet,
      @NonNull TextView tvAllPermission, @NonNull TextView tvAllPermissionDesc,
      @NonNull TextView tvTitle, @NonNull TextView tvViewOnly, @NonNull TextView tvViewOnlyDesc,
      @NonNull View vDragHandle, @NonNull View vMask) {
    this.rootView = rootView;
    this.clAllPermission = clAllPermission;
    this.clViewOnly = clViewOnly;
    this.ivClose = ivClose;
    this.layoutSheet = layoutSheet;
    this.tvAllPermission = tvAllPermission;
    this.tvAllPermissionDesc = tvAllPermissionDesc;
    this.tvTitle = tvTitle;
    this.tvViewOnly = tvViewOnly;
    this.tvViewOnlyDesc = tvViewOnlyDesc;
    this.vDragHandle = vDragHandle;
    this.vMask = vMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a parent and is not attached.
   */
  @NonNull
  public static ActivityGrantAuthorizeTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGrantAuthorizeTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root and not the
    // parent. The optional addView then attaches it, which requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_grant_authorize_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGrantAuthorizeTypeBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID that was not found.
    int id;
    // Execution leaves this block either by returning a complete binding or through a break, which
    // carries the last assigned id to the error path below.
    missingId: {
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

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layout_sheet;
      ConstraintLayout layoutSheet = ViewBindings.findChildViewById(rootView, id);
      if (layoutSheet == null) {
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

      id = R.id.v_drag_handle;
      View vDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (vDragHandle == null) {
        break missingId;
      }

      // If only v_mask were absent, the ten earlier lookups would succeed and id would remain
      // R.id.v_mask when the break runs, so the message names v_mask.
      id = R.id.v_mask;
      View vMask = ViewBindings.findChildViewById(rootView, id);
      if (vMask == null) {
        break missingId;
      }

      return new ActivityGrantAuthorizeTypeBinding((FrameLayout) rootView, clAllPermission,
          clViewOnly, ivClose, layoutSheet, tvAllPermission, tvAllPermissionDesc, tvTitle,
          tvViewOnly, tvViewOnlyDesc, vDragHandle, vMask);
    }
    // The ID is resolved to its resource name only on failure, so a successful bind does no string
    // work.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
