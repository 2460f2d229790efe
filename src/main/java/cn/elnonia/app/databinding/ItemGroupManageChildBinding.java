/*
 * Holds the views of the item_group_manage_child layout: a FrameLayout root, a ConstraintLayout
 * content area, a selector image, four text views, two status views and a divider. The root is
 * also exposed as flItemGroupCvmRoot. inflate produces the tree and delegates to bind, which
 * resolves nine children by id in a fixed order and casts the root after the first lookup. bind
 * then either returns a holder with every field set or throws a NullPointerException naming the
 * first id not found.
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

public final class ItemGroupManageChildBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind gives it the same object as flItemGroupCvmRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clItemGroupCvmContentRoot;

  /**
   * Not looked up by id: it is the root cast to FrameLayout, identical to getRoot().
   */
  @NonNull
  public final FrameLayout flItemGroupCvmRoot;

  @NonNull
  public final ImageView ivItemGroupCvmSelector;

  @NonNull
  public final TextView tvItemGroupCvmGranted;

  @NonNull
  public final TextView tvItemGroupCvmName;

  @NonNull
  public final TextView tvItemGroupCvmOnlineTime;

  @NonNull
  public final TextView tvItemGroupCvmPadCode;

  /**
   * Typed as plain View, as are tvItemGroupCvmStatusShutdown and vItemGroupCvmDivide, so only View
   * methods are available on them without a cast.
   */
  @NonNull
  public final View tvItemGroupCvmStatusBoot;

  @NonNull
  public final View tvItemGroupCvmStatusShutdown;

  @NonNull
  public final View vItemGroupCvmDivide;

  /**
   * Private; instances come only from bind, with every reference already checked for null.
   */
  private ItemGroupManageChildBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clItemGroupCvmContentRoot, @NonNull FrameLayout flItemGroupCvmRoot,
      @NonNull ImageView ivItemGroupCvmSelector, @NonNull TextView tvItemGroupCvmGranted,
      @NonNull TextView tvItemGroupCvmName, @NonNull TextView tvItemGroupCvmOnlineTime,
      @NonNull TextView tvItemGroupCvmPadCode, @NonNull View tvItemGroupCvmStatusBoot,
      @NonNull View tvItemGroupCvmStatusShutdown, @NonNull View vItemGroupCvmDivide) {
    this.rootView = rootView;
    this.clItemGroupCvmContentRoot = clItemGroupCvmContentRoot;
    this.flItemGroupCvmRoot = flItemGroupCvmRoot;
    this.ivItemGroupCvmSelector = ivItemGroupCvmSelector;
    this.tvItemGroupCvmGranted = tvItemGroupCvmGranted;
    this.tvItemGroupCvmName = tvItemGroupCvmName;
    this.tvItemGroupCvmOnlineTime = tvItemGroupCvmOnlineTime;
    this.tvItemGroupCvmPadCode = tvItemGroupCvmPadCode;
    this.tvItemGroupCvmStatusBoot = tvItemGroupCvmStatusBoot;
    this.tvItemGroupCvmStatusShutdown = tvItemGroupCvmStatusShutdown;
    this.vItemGroupCvmDivide = vItemGroupCvmDivide;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrowed to FrameLayout, the type the root is cast to in bind.
    return rootView;
  }

  @NonNull
  public static ItemGroupManageChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupManageChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent sets the root's layout params without attaching it; with
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_group_manage_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupManageChildBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path after the block names the view whose lookup
    // returned null.
    int id;
    missingId: {
      id = R.id.cl_item_group_cvm_content_root;
      // Checked first, so if this and later views are all missing, only
      // cl_item_group_cvm_content_root is reported.
      ConstraintLayout clItemGroupCvmContentRoot = ViewBindings.findChildViewById(rootView, id);
      if (clItemGroupCvmContentRoot == null) {
        break missingId;
      }

      // The root cast comes after the first lookup, so a wrong root type is caught only once the
      // content root was found, and then throws ClassCastException.
      FrameLayout flItemGroupCvmRoot = (FrameLayout) rootView;

      id = R.id.iv_item_group_cvm_selector;
      ImageView ivItemGroupCvmSelector = ViewBindings.findChildViewById(rootView, id);
      if (ivItemGroupCvmSelector == null) {
        break missingId;
      }

      id = R.id.tv_item_group_cvm_granted;
      TextView tvItemGroupCvmGranted = ViewBindings.findChildViewById(rootView, id);
      if (tvItemGroupCvmGranted == null) {
        break missingId;
      }

      id = R.id.tv_item_group_cvm_name;
      TextView tvItemGroupCvmName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemGroupCvmName == null) {
        break missingId;
      }

      id = R.id.tv_item_group_cvm_online_time;
      TextView tvItemGroupCvmOnlineTime = ViewBindings.findChildViewById(rootView, id);
      if (tvItemGroupCvmOnlineTime == null) {
        break missingId;
      }

      id = R.id.tv_item_group_cvm_pad_code;
      TextView tvItemGroupCvmPadCode = ViewBindings.findChildViewById(rootView, id);
      if (tvItemGroupCvmPadCode == null) {
        break missingId;
      }

      id = R.id.tv_item_group_cvm_status_boot;
      View tvItemGroupCvmStatusBoot = ViewBindings.findChildViewById(rootView, id);
      if (tvItemGroupCvmStatusBoot == null) {
        break missingId;
      }

      id = R.id.tv_item_group_cvm_status_shutdown;
      View tvItemGroupCvmStatusShutdown = ViewBindings.findChildViewById(rootView, id);
      if (tvItemGroupCvmStatusShutdown == null) {
        break missingId;
      }

      id = R.id.v_item_group_cvm_divide;
      View vItemGroupCvmDivide = ViewBindings.findChildViewById(rootView, id);
      if (vItemGroupCvmDivide == null) {
        break missingId;
      }

      // The root appears twice in the arguments, once for the private rootView and once as
      // flItemGroupCvmRoot.
      return new ItemGroupManageChildBinding((FrameLayout) rootView, clItemGroupCvmContentRoot,
          flItemGroupCvmRoot, ivItemGroupCvmSelector, tvItemGroupCvmGranted, tvItemGroupCvmName,
          tvItemGroupCvmOnlineTime, tvItemGroupCvmPadCode, tvItemGroupCvmStatusBoot,
          tvItemGroupCvmStatusShutdown, vItemGroupCvmDivide);
    }
    // getResourceName yields the full package:type/entry string; for example, a missing divider
    // gives a message ending in id/v_item_group_cvm_divide.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
