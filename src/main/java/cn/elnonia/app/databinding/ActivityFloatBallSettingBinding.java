/*
 * Holds direct references to the views of the activity_float_ball_setting layout so callers can
 * reach them without repeated lookups. inflate builds the view tree and passes its root to bind,
 * and bind can also be called on a tree that already exists. Because the constructor is private,
 * bind is the only place instances are created. bind looks up sixteen IDs in a fixed order and
 * throws at the first one that is absent, so a binding exists only when every field holds a view.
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

import com.kyleduo.switchbutton.SwitchButton;

public final class ActivityFloatBallSettingBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the root it is given to ConstraintLayout, so a root of
   * another type throws ClassCastException there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as the binding of the included title layout rather than as a raw View, so its child views
   * are reached through appbar's own fields.
   */
  @NonNull
  public final CommonTitleLayoutBinding appbar;

  @NonNull
  public final ConstraintLayout clAiDefaultDevice;

  @NonNull
  public final ConstraintLayout clAiFloatBallSwitch;

  @NonNull
  public final ConstraintLayout clAiFloatBallVisibleSwitch;

  @NonNull
  public final ConstraintLayout clFloatBallSwitch;

  @NonNull
  public final ConstraintLayout clOldDrawer;

  @NonNull
  public final ConstraintLayout clTransparency;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final ImageView ivAiDefaultDevice;

  /**
   * Each SwitchButton field is assigned from a lookup typed to SwitchButton, so a view with that
   * ID of a different class fails with ClassCastException in bind.
   */
  @NonNull
  public final SwitchButton sbAiFloatBallSwitch;

  @NonNull
  public final SwitchButton sbAiFloatBallVisibleSwitch;

  @NonNull
  public final SwitchButton sbFloatBallSwitch;

  @NonNull
  public final SwitchButton sbHideFloatBall;

  @NonNull
  public final TextView tvAiDefaultDeviceLabel;

  @NonNull
  public final TextView tvAiDefaultDeviceName;

  @NonNull
  public final TextView tvTransferLevel;

  /**
   * Only bind calls this, after checking each argument against null, so the annotations hold for
   * every instance.
   */
  private ActivityFloatBallSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull ConstraintLayout clAiDefaultDevice,
      @NonNull ConstraintLayout clAiFloatBallSwitch,
      @NonNull ConstraintLayout clAiFloatBallVisibleSwitch,
      @NonNull ConstraintLayout clFloatBallSwitch, @NonNull ConstraintLayout clOldDrawer,
      @NonNull ConstraintLayout clTransparency, @NonNull ImageView iv,
      @NonNull ImageView ivAiDefaultDevice, @NonNull SwitchButton sbAiFloatBallSwitch,
      @NonNull SwitchButton sbAiFloatBallVisibleSwitch, @NonNull SwitchButton sbFloatBallSwitch,
      @NonNull SwitchButton sbHideFloatBall, @NonNull TextView tvAiDefaultDeviceLabel,
      @NonNull TextView tvAiDefaultDeviceName, @NonNull TextView tvTransferLevel) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.clAiDefaultDevice = clAiDefaultDevice;
    this.clAiFloatBallSwitch = clAiFloatBallSwitch;
    this.clAiFloatBallVisibleSwitch = clAiFloatBallVisibleSwitch;
    this.clFloatBallSwitch = clFloatBallSwitch;
    this.clOldDrawer = clOldDrawer;
    this.clTransparency = clTransparency;
    this.iv = iv;
    this.ivAiDefaultDevice = ivAiDefaultDevice;
    this.sbAiFloatBallSwitch = sbAiFloatBallSwitch;
    this.sbAiFloatBallVisibleSwitch = sbAiFloatBallVisibleSwitch;
    this.sbFloatBallSwitch = sbFloatBallSwitch;
    this.sbHideFloatBall = sbHideFloatBall;
    this.tvAiDefaultDeviceLabel = tvAiDefaultDeviceLabel;
    this.tvAiDefaultDeviceName = tvAiDefaultDeviceName;
    this.tvTransferLevel = tvTransferLevel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and stays unattached.
   */
  @NonNull
  public static ActivityFloatBallSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always uses attachToRoot false, so the returned view is the layout root that bind
   * needs rather than the parent. A given parent still supplies the root's layout params.
   * Attaching is a separate addView call, so passing true for attachToParent requires a non-null
   * parent.
   */
  @NonNull
  public static ActivityFloatBallSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_float_ball_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFloatBallSettingBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID that was not found.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path after it. Reaching the
    // return inside the block means all sixteen lookups succeeded.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The included title view is wrapped in a CommonTitleLayoutBinding before the remaining
      // lookups run.
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.cl_ai_default_device;
      ConstraintLayout clAiDefaultDevice = ViewBindings.findChildViewById(rootView, id);
      if (clAiDefaultDevice == null) {
        break missingId;
      }

      id = R.id.cl_ai_float_ball_switch;
      ConstraintLayout clAiFloatBallSwitch = ViewBindings.findChildViewById(rootView, id);
      if (clAiFloatBallSwitch == null) {
        break missingId;
      }

      id = R.id.cl_ai_float_ball_visible_switch;
      ConstraintLayout clAiFloatBallVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (clAiFloatBallVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.cl_float_ball_switch;
      ConstraintLayout clFloatBallSwitch = ViewBindings.findChildViewById(rootView, id);
      if (clFloatBallSwitch == null) {
        break missingId;
      }

      // Example: if cl_old_drawer is absent, the five lookups above succeed and the break leaves
      // id as R.id.cl_old_drawer. The ten lookups below are skipped, and the message names
      // cl_old_drawer.
      id = R.id.cl_old_drawer;
      ConstraintLayout clOldDrawer = ViewBindings.findChildViewById(rootView, id);
      if (clOldDrawer == null) {
        break missingId;
      }

      id = R.id.cl_transparency;
      ConstraintLayout clTransparency = ViewBindings.findChildViewById(rootView, id);
      if (clTransparency == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.iv_ai_default_device;
      ImageView ivAiDefaultDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivAiDefaultDevice == null) {
        break missingId;
      }

      id = R.id.sb_ai_float_ball_switch;
      SwitchButton sbAiFloatBallSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sbAiFloatBallSwitch == null) {
        break missingId;
      }

      id = R.id.sb_ai_float_ball_visible_switch;
      SwitchButton sbAiFloatBallVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sbAiFloatBallVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.sb_float_ball_switch;
      SwitchButton sbFloatBallSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sbFloatBallSwitch == null) {
        break missingId;
      }

      id = R.id.sb_hide_float_ball;
      SwitchButton sbHideFloatBall = ViewBindings.findChildViewById(rootView, id);
      if (sbHideFloatBall == null) {
        break missingId;
      }

      id = R.id.tv_ai_default_device_label;
      TextView tvAiDefaultDeviceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAiDefaultDeviceLabel == null) {
        break missingId;
      }

      id = R.id.tv_ai_default_device_name;
      TextView tvAiDefaultDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvAiDefaultDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_transfer_level;
      TextView tvTransferLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferLevel == null) {
        break missingId;
      }

      // The root is cast only after every child lookup has passed, so a missing view is reported
      // before a wrong root type would be.
      return new ActivityFloatBallSettingBinding((ConstraintLayout) rootView, binding_appbar,
          clAiDefaultDevice, clAiFloatBallSwitch, clAiFloatBallVisibleSwitch, clFloatBallSwitch,
          clOldDrawer, clTransparency, iv, ivAiDefaultDevice, sbAiFloatBallSwitch,
          sbAiFloatBallVisibleSwitch, sbFloatBallSwitch, sbHideFloatBall, tvAiDefaultDeviceLabel,
          tvAiDefaultDeviceName, tvTransferLevel);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. An ID
    // with no resource name makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
