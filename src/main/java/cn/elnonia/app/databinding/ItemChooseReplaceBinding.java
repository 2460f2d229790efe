/*
 * Gives typed access to the item_choose_replace layout, which has a ConstraintLayout root, one
 * image view and four text views. The root is also exposed as clTarget. The inflate overloads
 * build the tree and pass its root to bind. bind takes clTarget from the root itself and then
 * resolves the five children by ID in a fixed order. Any missing child ends binding with an
 * exception naming it, so callers never receive an instance with a null field.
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

public final class ItemChooseReplaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root view itself, since bind casts the root instead of searching for this ID;
   * changes to it also affect what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clTarget;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvBlurb;

  @NonNull
  public final TextView tvTargetConfig;

  @NonNull
  public final TextView tvTargetDesc;

  /**
   * Private, so the only route to an instance is bind, which has checked every child first.
   */
  private ItemChooseReplaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTarget, @NonNull ImageView ivCheck, @NonNull TextView tvBadge,
      @NonNull TextView tvBlurb, @NonNull TextView tvTargetConfig, @NonNull TextView tvTargetDesc) {
    this.rootView = rootView;
    this.clTarget = clTarget;
    this.ivCheck = ivCheck;
    this.tvBadge = tvBadge;
    this.tvBlurb = tvBlurb;
    this.tvTargetConfig = tvTargetConfig;
    this.tvTargetDesc = tvTargetDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseReplaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseReplaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; if attachToParent is true while parent is null, the addView below
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_choose_replace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseReplaceBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // before any missing-view check.
      ConstraintLayout clTarget = (ConstraintLayout) rootView;

      // The order of these checks fixes which ID is reported: if tv_blurb and tv_target_desc are
      // both absent, bind stops at tv_blurb.
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tv_blurb;
      TextView tvBlurb = ViewBindings.findChildViewById(rootView, id);
      if (tvBlurb == null) {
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

      // The root is cast again for the rootView parameter, so rootView and clTarget are the same
      // object.
      return new ItemChooseReplaceBinding((ConstraintLayout) rootView, clTarget, ivCheck, tvBadge,
          tvBlurb, tvTargetConfig, tvTargetDesc);
    }
    // Only reached through a break, with id holding the first resource that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
