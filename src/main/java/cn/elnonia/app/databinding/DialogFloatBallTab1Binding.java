/*
 * Holds typed references to the views of the dialog_float_ball_tab1 layout, so callers can reach
 * them without repeating id lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or passes an already inflated tree straight to bind.
 * bind looks up each view by id below the given root and requires every one except layMainContent
 * and svMain. If a required view is absent, it throws a NullPointerException naming the first id
 * it could not find. After construction every field is final, so the object only hands out the
 * references bind collected.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * 悬浮球 Tab 1 viewBinding
 */
public final class DialogFloatBallTab1Binding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to ConstraintLayout, so a layout
   * whose top element is another type fails with a ClassCastException and never reaches this
   * field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchButton cameraButton;

  @NonNull
  public final View cameraView;

  @NonNull
  public final SwitchButton gravitySensorButton;

  @NonNull
  public final View gravitySensorView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView ivBack2;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivLost;

  @NonNull
  public final ImageView ivRtt;

  @NonNull
  public final LinearLayoutCompat lay4;

  @NonNull
  public final ConstraintLayout layFullscreen;

  @NonNull
  public final ConstraintLayout layLocalScreenshot;

  @NonNull
  public final View layMain;

  @Nullable
  public final ConstraintLayout layMainContent;

  @NonNull
  public final ConstraintLayout layPaste;

  @NonNull
  public final ConstraintLayout layPermission;

  @NonNull
  public final ConstraintLayout layQuality;

  @NonNull
  public final ConstraintLayout layQualityLevel;

  @NonNull
  public final ConstraintLayout layRtt;

  @NonNull
  public final ConstraintLayout layScreenshot;

  @NonNull
  public final ConstraintLayout layShaker;

  @NonNull
  public final ConstraintLayout layTitle2;

  @NonNull
  public final ConstraintLayout layUpload;

  @NonNull
  public final LinearLayoutCompat llClipboard;

  @NonNull
  public final LinearLayoutCompat llPermission;

  @NonNull
  public final SwitchButton locationSwitchButton;

  @NonNull
  public final View locationView;

  @NonNull
  public final SwitchButton microphoneButton;

  @NonNull
  public final View microphoneView;

  @NonNull
  public final RecyclerView rvClip;

  @NonNull
  public final LinearLayoutCompat sv2;

  /**
   * Also filled without a null check in bind, so it may be null and needs the same test as
   * layMainContent.
   */
  @Nullable
  public final NestedScrollView svMain;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView tvClip1;

  @NonNull
  public final TextView tvClip2;

  @NonNull
  public final TextView tvDelay;

  @NonNull
  public final TextView tvExit;

  @NonNull
  public final TextView tvLost;

  @NonNull
  public final TextView tvQuality;

  @NonNull
  public final TextView tvQuality1;

  @NonNull
  public final TextView tvQuality2;

  @NonNull
  public final TextView tvQuality3;

  @NonNull
  public final TextView tvQuality4;

  @NonNull
  public final TextView tvReboot;

  @NonNull
  public final TextView tvSensor;

  @NonNull
  public final TextView tvSensorTip;

  @NonNull
  public final TextView tvVibrator;

  @NonNull
  public final SwitchButton vibratorSwitchButton;

  @NonNull
  public final View vibratorView;

  @NonNull
  public final View view2;

  private DialogFloatBallTab1Binding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchButton cameraButton, @NonNull View cameraView,
      @NonNull SwitchButton gravitySensorButton, @NonNull View gravitySensorView,
      @NonNull ImageView imageView3, @NonNull ImageView imageView5, @NonNull ImageView ivBack2,
      @NonNull ImageView ivDelete, @NonNull ImageView ivLost, @NonNull ImageView ivRtt,
      @NonNull LinearLayoutCompat lay4, @NonNull ConstraintLayout layFullscreen,
      @NonNull ConstraintLayout layLocalScreenshot, @NonNull View layMain,
      @Nullable ConstraintLayout layMainContent, @NonNull ConstraintLayout layPaste,
      @NonNull ConstraintLayout layPermission, @NonNull ConstraintLayout layQuality,
      @NonNull ConstraintLayout layQualityLevel, @NonNull ConstraintLayout layRtt,
      @NonNull ConstraintLayout layScreenshot, @NonNull ConstraintLayout layShaker,
      @NonNull ConstraintLayout layTitle2, @NonNull ConstraintLayout layUpload,
      @NonNull LinearLayoutCompat llClipboard, @NonNull LinearLayoutCompat llPermission,
      @NonNull SwitchButton locationSwitchButton, @NonNull View locationView,
      @NonNull SwitchButton microphoneButton, @NonNull View microphoneView,
      @NonNull RecyclerView rvClip, @NonNull LinearLayoutCompat sv2,
      @Nullable NestedScrollView svMain, @NonNull TextView textView3, @NonNull TextView tvClip1,
      @NonNull TextView tvClip2, @NonNull TextView tvDelay, @NonNull TextView tvExit,
      @NonNull TextView tvLost, @NonNull TextView tvQuality, @NonNull TextView tvQuality1,
      @NonNull TextView tvQuality2, @NonNull TextView tvQuality3, @NonNull TextView tvQuality4,
      @NonNull TextView tvReboot, @NonNull TextView tvSensor, @NonNull TextView tvSensorTip,
      @NonNull TextView tvVibrator, @NonNull SwitchButton vibratorSwitchButton,
      @NonNull View vibratorView, @NonNull View view2) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.cameraView = cameraView;
    this.gravitySensorButton = gravitySensorButton;
    this.gravitySensorView = gravitySensorView;
    this.imageView3 = imageView3;
    this.imageView5 = imageView5;
    this.ivBack2 = ivBack2;
    this.ivDelete = ivDelete;
    this.ivLost = ivLost;
    this.ivRtt = ivRtt;
    this.lay4 = lay4;
    this.layFullscreen = layFullscreen;
    this.layLocalScreenshot = layLocalScreenshot;
    this.layMain = layMain;
    this.layMainContent = layMainContent;
    this.layPaste = layPaste;
    this.layPermission = layPermission;
    this.layQuality = layQuality;
    this.layQualityLevel = layQualityLevel;
    this.layRtt = layRtt;
    this.layScreenshot = layScreenshot;
    this.layShaker = layShaker;
    this.layTitle2 = layTitle2;
    this.layUpload = layUpload;
    this.llClipboard = llClipboard;
    this.llPermission = llPermission;
    this.locationSwitchButton = locationSwitchButton;
    this.locationView = locationView;
    this.microphoneButton = microphoneButton;
    this.microphoneView = microphoneView;
    this.rvClip = rvClip;
    this.sv2 = sv2;
    this.svMain = svMain;
    this.textView3 = textView3;
    this.tvClip1 = tvClip1;
    this.tvClip2 = tvClip2;
    this.tvDelay = tvDelay;
    this.tvExit = tvExit;
    this.tvLost = tvLost;
    this.tvQuality = tvQuality;
    this.tvQuality1 = tvQuality1;
    this.tvQuality2 = tvQuality2;
    this.tvQuality3 = tvQuality3;
    this.tvQuality4 = tvQuality4;
    this.tvReboot = tvReboot;
    this.tvSensor = tvSensor;
    this.tvSensorTip = tvSensorTip;
    this.tvVibrator = tvVibrator;
    this.vibratorSwitchButton = vibratorSwitchButton;
    this.vibratorView = vibratorView;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received. When the binding was inflated without
    // attaching, this is the view the caller must add to a container or dialog.
    return rootView;
  }

  @NonNull
  public static DialogFloatBallTab1Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching. The root therefore gets no layout params from a
    // parent, and the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFloatBallTab1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false but still passes parent, so the root's layout
    // attributes can become layout params for that parent. The returned view is then the layout
    // root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.dialog_float_ball_tab1, parent, false);
    // Attaching is done by hand after inflation. With attachToParent true and a null parent, this
    // addView call throws a NullPointerException, so parent may be null only when attachToParent
    // is false.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so the same required-view checks apply whether the caller
    // inflates or binds an existing tree.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches below rootView, so rootView must be the root of this
   * layout, not an ancestor of it or an unrelated view.
   */
  @NonNull
  public static DialogFloatBallTab1Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // The labeled block is the single exit for failures. Each lookup first stores its id in id, so
    // a break leaves id holding exactly the failing resource for the code after the block.
    // Reaching the end of the block means every required view was found, and the method returns
    // from inside it.
    missingId: {
      // Lookups run in this fixed order, which decides which id is reported when several are
      // missing. For example, if both camera_button and tv_exit are absent, only camera_button is
      // named in the exception.
      id = R.id.camera_button;
      SwitchButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.camera_view;
      // Typed as plain View, so any view class carrying this id passes. Only presence is checked,
      // as for layMain, locationView, microphoneView, vibratorView and view2.
      View cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.gravity_sensor_button;
      SwitchButton gravitySensorButton = ViewBindings.findChildViewById(rootView, id);
      if (gravitySensorButton == null) {
        break missingId;
      }

      id = R.id.gravity_sensor_view;
      View gravitySensorView = ViewBindings.findChildViewById(rootView, id);
      if (gravitySensorView == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.iv_back2;
      ImageView ivBack2 = ViewBindings.findChildViewById(rootView, id);
      if (ivBack2 == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_lost;
      ImageView ivLost = ViewBindings.findChildViewById(rootView, id);
      if (ivLost == null) {
        break missingId;
      }

      id = R.id.iv_rtt;
      ImageView ivRtt = ViewBindings.findChildViewById(rootView, id);
      if (ivRtt == null) {
        break missingId;
      }

      id = R.id.lay_4;
      LinearLayoutCompat lay4 = ViewBindings.findChildViewById(rootView, id);
      if (lay4 == null) {
        break missingId;
      }

      id = R.id.lay_fullscreen;
      ConstraintLayout layFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (layFullscreen == null) {
        break missingId;
      }

      id = R.id.lay_local_screenshot;
      ConstraintLayout layLocalScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (layLocalScreenshot == null) {
        break missingId;
      }

      id = R.id.lay_main;
      View layMain = ViewBindings.findChildViewById(rootView, id);
      if (layMain == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants.
      ConstraintLayout layMainContent = ViewBindings.findChildViewById(rootView, R.id.lay_main_content);

      id = R.id.lay_paste;
      ConstraintLayout layPaste = ViewBindings.findChildViewById(rootView, id);
      if (layPaste == null) {
        break missingId;
      }

      id = R.id.lay_permission;
      ConstraintLayout layPermission = ViewBindings.findChildViewById(rootView, id);
      if (layPermission == null) {
        break missingId;
      }

      id = R.id.lay_quality;
      ConstraintLayout layQuality = ViewBindings.findChildViewById(rootView, id);
      if (layQuality == null) {
        break missingId;
      }

      id = R.id.lay_quality_level;
      ConstraintLayout layQualityLevel = ViewBindings.findChildViewById(rootView, id);
      if (layQualityLevel == null) {
        break missingId;
      }

      id = R.id.lay_rtt;
      ConstraintLayout layRtt = ViewBindings.findChildViewById(rootView, id);
      if (layRtt == null) {
        break missingId;
      }

      id = R.id.lay_screenshot;
      ConstraintLayout layScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (layScreenshot == null) {
        break missingId;
      }

      id = R.id.lay_shaker;
      ConstraintLayout layShaker = ViewBindings.findChildViewById(rootView, id);
      if (layShaker == null) {
        break missingId;
      }

      id = R.id.lay_title2;
      ConstraintLayout layTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (layTitle2 == null) {
        break missingId;
      }

      id = R.id.lay_upload;
      ConstraintLayout layUpload = ViewBindings.findChildViewById(rootView, id);
      if (layUpload == null) {
        break missingId;
      }

      id = R.id.ll_clipboard;
      LinearLayoutCompat llClipboard = ViewBindings.findChildViewById(rootView, id);
      if (llClipboard == null) {
        break missingId;
      }

      id = R.id.ll_permission;
      LinearLayoutCompat llPermission = ViewBindings.findChildViewById(rootView, id);
      if (llPermission == null) {
        break missingId;
      }

      id = R.id.location_switch_button;
      SwitchButton locationSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (locationSwitchButton == null) {
        break missingId;
      }

      id = R.id.location_view;
      View locationView = ViewBindings.findChildViewById(rootView, id);
      if (locationView == null) {
        break missingId;
      }

      id = R.id.microphone_button;
      SwitchButton microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
        break missingId;
      }

      id = R.id.microphone_view;
      View microphoneView = ViewBindings.findChildViewById(rootView, id);
      if (microphoneView == null) {
        break missingId;
      }

      id = R.id.rv_clip;
      RecyclerView rvClip = ViewBindings.findChildViewById(rootView, id);
      if (rvClip == null) {
        break missingId;
      }

      id = R.id.sv_2;
      LinearLayoutCompat sv2 = ViewBindings.findChildViewById(rootView, id);
      if (sv2 == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants.
      NestedScrollView svMain = ViewBindings.findChildViewById(rootView, R.id.sv_main);

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.tv_clip_1;
      TextView tvClip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvClip1 == null) {
        break missingId;
      }

      id = R.id.tv_clip_2;
      TextView tvClip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvClip2 == null) {
        break missingId;
      }

      id = R.id.tv_delay;
      TextView tvDelay = ViewBindings.findChildViewById(rootView, id);
      if (tvDelay == null) {
        break missingId;
      }

      id = R.id.tv_exit;
      TextView tvExit = ViewBindings.findChildViewById(rootView, id);
      if (tvExit == null) {
        break missingId;
      }

      id = R.id.tv_lost;
      TextView tvLost = ViewBindings.findChildViewById(rootView, id);
      if (tvLost == null) {
        break missingId;
      }

      id = R.id.tv_quality;
      TextView tvQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvQuality == null) {
        break missingId;
      }

      id = R.id.tv_quality_1;
      TextView tvQuality1 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuality1 == null) {
        break missingId;
      }

      id = R.id.tv_quality_2;
      TextView tvQuality2 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuality2 == null) {
        break missingId;
      }

      id = R.id.tv_quality_3;
      TextView tvQuality3 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuality3 == null) {
        break missingId;
      }

      id = R.id.tv_quality_4;
      TextView tvQuality4 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuality4 == null) {
        break missingId;
      }

      id = R.id.tv_reboot;
      TextView tvReboot = ViewBindings.findChildViewById(rootView, id);
      if (tvReboot == null) {
        break missingId;
      }

      id = R.id.tvSensor;
      TextView tvSensor = ViewBindings.findChildViewById(rootView, id);
      if (tvSensor == null) {
        break missingId;
      }

      id = R.id.tvSensorTip;
      TextView tvSensorTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSensorTip == null) {
        break missingId;
      }

      id = R.id.tv_vibrator;
      TextView tvVibrator = ViewBindings.findChildViewById(rootView, id);
      if (tvVibrator == null) {
        break missingId;
      }

      id = R.id.vibrator_switch_button;
      SwitchButton vibratorSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (vibratorSwitchButton == null) {
        break missingId;
      }

      id = R.id.vibrator_view;
      View vibratorView = ViewBindings.findChildViewById(rootView, id);
      if (vibratorView == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Reached only when all required lookups succeeded. The cast to ConstraintLayout happens
      // here, after the lookups, so a root of the wrong type is detected only once every required
      // child has been found.
      return new DialogFloatBallTab1Binding((ConstraintLayout) rootView, cameraButton, cameraView,
          gravitySensorButton, gravitySensorView, imageView3, imageView5, ivBack2, ivDelete, ivLost,
          ivRtt, lay4, layFullscreen, layLocalScreenshot, layMain, layMainContent, layPaste,
          layPermission, layQuality, layQualityLevel, layRtt, layScreenshot, layShaker, layTitle2,
          layUpload, llClipboard, llPermission, locationSwitchButton, locationView,
          microphoneButton, microphoneView, rvClip, sv2, svMain, textView3, tvClip1, tvClip2,
          tvDelay, tvExit, tvLost, tvQuality, tvQuality1, tvQuality2, tvQuality3, tvQuality4,
          tvReboot, tvSensor, tvSensorTip, tvVibrator, vibratorSwitchButton, vibratorView, view2);
    }
    // id still holds the value assigned just before the break, which is the first id whose lookup
    // failed. getResourceName turns it into its package:type/name form for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block. A layout that lacks any required id
    // fails at bind time instead of at first use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
