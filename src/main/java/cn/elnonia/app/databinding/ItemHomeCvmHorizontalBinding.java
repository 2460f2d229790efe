/*
 * Inflates or wraps item_home_cvm_horizontal and exposes seven child views as typed fields: two
 * ImageViews, the CvmScreenshotView, a FrameLayout and three TextViews, plus the root
 * ConstraintLayout. Callers reach the binding only through the inflate overloads or bind. bind
 * resolves every child by id in the order the fields are declared and throws a
 * NullPointerException naming the first missing id. Because the constructor is private, every
 * instance has passed that complete check.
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
import cn.elnonia.app.widget.CvmScreenshotView;

/**
 * Typed references to the views of item_home_cvm_horizontal. Once bind returns, every non-null field holds its view.
 */
public final class ItemHomeCvmHorizontalBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivItemHomeCvmMenu;

  @NonNull
  public final ImageView ivItemHomeCvmRefresh;

  @NonNull
  public final CvmScreenshotView ivItemHomeCvmScreenshot;

  @NonNull
  public final FrameLayout tvItemHomeCvmBoot;

  @NonNull
  public final TextView tvItemHomeCvmErrorNewDevice;

  @NonNull
  public final TextView tvItemHomeCvmErrorRetry;

  @NonNull
  public final TextView tvItemHomeCvmTaskStatus;

  /**
   * Only bind calls this constructor, after each argument has been found non-null.
   */
  private ItemHomeCvmHorizontalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivItemHomeCvmMenu, @NonNull ImageView ivItemHomeCvmRefresh,
      @NonNull CvmScreenshotView ivItemHomeCvmScreenshot, @NonNull FrameLayout tvItemHomeCvmBoot,
      @NonNull TextView tvItemHomeCvmErrorNewDevice, @NonNull TextView tvItemHomeCvmErrorRetry,
      @NonNull TextView tvItemHomeCvmTaskStatus) {
    this.rootView = rootView;
    this.ivItemHomeCvmMenu = ivItemHomeCvmMenu;
    this.ivItemHomeCvmRefresh = ivItemHomeCvmRefresh;
    this.ivItemHomeCvmScreenshot = ivItemHomeCvmScreenshot;
    this.tvItemHomeCvmBoot = tvItemHomeCvmBoot;
    this.tvItemHomeCvmErrorNewDevice = tvItemHomeCvmErrorNewDevice;
    this.tvItemHomeCvmErrorRetry = tvItemHomeCvmErrorRetry;
    this.tvItemHomeCvmTaskStatus = tvItemHomeCvmTaskStatus;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to ConstraintLayout, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeCvmHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the returned root is detached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeCvmHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; passing attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.item_home_cvm_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeCvmHorizontalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break leaves this labeled block with id set to the view just looked up, which the code
    // after the block turns into a readable name.
    missingId: {
      id = R.id.iv_item_home_cvm_menu;
      ImageView ivItemHomeCvmMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivItemHomeCvmMenu == null) {
        break missingId;
      }

      id = R.id.iv_item_home_cvm_refresh;
      ImageView ivItemHomeCvmRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivItemHomeCvmRefresh == null) {
        break missingId;
      }

      id = R.id.iv_item_home_cvm_screenshot;
      // The lookup is generic, so a view with this id that is not a CvmScreenshotView throws
      // ClassCastException on assignment instead of being reported as missing.
      CvmScreenshotView ivItemHomeCvmScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (ivItemHomeCvmScreenshot == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_boot;
      // tv_item_home_cvm_boot is bound as a FrameLayout, so the view with that id must be a
      // FrameLayout, whatever the tv prefix suggests.
      FrameLayout tvItemHomeCvmBoot = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmBoot == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_error_new_device;
      TextView tvItemHomeCvmErrorNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmErrorNewDevice == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_error_retry;
      TextView tvItemHomeCvmErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmErrorRetry == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_task_status;
      TextView tvItemHomeCvmTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmTaskStatus == null) {
        break missingId;
      }

      // This is reached only if all seven lookups succeeded. The root cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new ItemHomeCvmHorizontalBinding((ConstraintLayout) rootView, ivItemHomeCvmMenu,
          ivItemHomeCvmRefresh, ivItemHomeCvmScreenshot, tvItemHomeCvmBoot,
          tvItemHomeCvmErrorNewDevice, tvItemHomeCvmErrorRetry, tvItemHomeCvmTaskStatus);
    }
    // For example, if only the retry text is missing, id is tv_item_home_cvm_error_retry here and
    // the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
