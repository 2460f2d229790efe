/*
 * Binds the views of the day and hour choosing dialog layout to eleven typed, non-null fields plus
 * the root. The two inflate overloads inflate R.layout.dialog_day_hour_choose and pass its root to
 * bind. Bind finds each child by id in declaration order and builds the binding only when all
 * eleven are present. Otherwise it throws a NullPointerException that names the first id that
 * failed, so a caller never gets a partially bound object.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.widget.ItemWheelView;

public final class DialogDayHourChooseBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which ViewBinding requires; the child fields
   * are public for direct use.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout layoutActions;

  @NonNull
  public final LinearLayout layoutWheels;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vDaySelectedBg;

  @NonNull
  public final View vHourSelectedBg;

  @NonNull
  public final ItemWheelView wheel1;

  @NonNull
  public final ItemWheelView wheel2;

  /**
   * Only bind calls this, after every lookup has returned a view, which is what makes the NonNull
   * annotations hold.
   */
  private DialogDayHourChooseBinding(@NonNull ConstraintLayout rootView, @NonNull View dragHandle,
      @NonNull ImageView ivClose, @NonNull LinearLayout layoutActions,
      @NonNull LinearLayout layoutWheels, @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull TextView tvTitle, @NonNull View vDaySelectedBg, @NonNull View vHourSelectedBg,
      @NonNull ItemWheelView wheel1, @NonNull ItemWheelView wheel2) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.ivClose = ivClose;
    this.layoutActions = layoutActions;
    this.layoutWheels = layoutWheels;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
    this.vDaySelectedBg = vDaySelectedBg;
    this.vHourSelectedBg = vHourSelectedBg;
    this.wheel1 = wheel1;
    this.wheel2 = wheel2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDayHourChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root. The caller must attach it, for example with
    // Dialog.setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDayHourChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the return value is the layout root and not parent. It is
    // added by hand below only when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_day_hour_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDayHourChooseBinding bind(@NonNull View rootView) {
    int id;
    // Before each search, id is set to the view being sought, so after a break it tells the code
    // after the block which view was absent.
    missingId: {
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

      id = R.id.layout_actions;
      LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActions == null) {
        break missingId;
      }

      id = R.id.layout_wheels;
      LinearLayout layoutWheels = ViewBindings.findChildViewById(rootView, id);
      if (layoutWheels == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_day_selected_bg;
      View vDaySelectedBg = ViewBindings.findChildViewById(rootView, id);
      if (vDaySelectedBg == null) {
        break missingId;
      }

      id = R.id.v_hour_selected_bg;
      View vHourSelectedBg = ViewBindings.findChildViewById(rootView, id);
      if (vHourSelectedBg == null) {
        break missingId;
      }

      // The two wheels are checked in turn, wheel1 then wheel2. If both are missing, the message
      // names wheel1, because it is the first to break.
      id = R.id.wheel1;
      ItemWheelView wheel1 = ViewBindings.findChildViewById(rootView, id);
      if (wheel1 == null) {
        break missingId;
      }

      id = R.id.wheel2;
      ItemWheelView wheel2 = ViewBindings.findChildViewById(rootView, id);
      if (wheel2 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the given view is not a ConstraintLayout.
      return new DialogDayHourChooseBinding((ConstraintLayout) rootView, dragHandle, ivClose,
          layoutActions, layoutWheels, tvCancel, tvConfirm, tvTitle, vDaySelectedBg, vHourSelectedBg,
          wheel1, wheel2);
    }
    // Runs only after a break, with id holding the first missing view; getResourceName turns that
    // int into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
