/*
 * Binds the views of the float ball main dialog layout: seventeen required child views and five
 * optional ones. The optional ones are laySetting, tvId, tvName, vSheetDragHandle and
 * vTabTopDivider. Both inflate overloads lead to bind, which searches each id in field order. A
 * missing required view stops binding and throws a NullPointerException naming it. A missing
 * optional view only leaves its Nullable field null. Callers may therefore use required fields
 * freely but must null-check the five optional ones, whose presence depends on which layout
 * resource was inflated.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

import com.kyleduo.switchbutton.SwitchButton;

public final class DialogFloatBallMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnAudio;

  @NonNull
  public final SwitchButton cameraButton;

  @NonNull
  public final View cameraView;

  @NonNull
  public final SwitchButton gravitySensorButton;

  @NonNull
  public final View gravitySensorView;

  /**
   * Null when the inflated layout has no lay_setting view; code touching it must check first.
   */
  @Nullable
  public final LinearLayoutCompat laySetting;

  @NonNull
  public final LinearLayoutCompat layTabs;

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

  /**
   * Like tvName, vSheetDragHandle and vTabTopDivider, this may be null, since bind accepts a
   * missing view for it.
   */
  @Nullable
  public final TextView tvId;

  @Nullable
  public final TextView tvName;

  @NonNull
  public final TextView tvSensor;

  @NonNull
  public final TextView tvSensorTip;

  @NonNull
  public final TextView tvVibrator;

  @Nullable
  public final View vSheetDragHandle;

  @Nullable
  public final View vTabTopDivider;

  @NonNull
  public final SwitchButton vibratorSwitchButton;

  @NonNull
  public final View vibratorView;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Called only from bind; the Nullable parameters may receive null, and the others have passed a
   * null check.
   */
  private DialogFloatBallMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAudio, @NonNull SwitchButton cameraButton,
      @NonNull View cameraView, @NonNull SwitchButton gravitySensorButton,
      @NonNull View gravitySensorView, @Nullable LinearLayoutCompat laySetting,
      @NonNull LinearLayoutCompat layTabs, @NonNull LinearLayoutCompat llPermission,
      @NonNull SwitchButton locationSwitchButton, @NonNull View locationView,
      @NonNull SwitchButton microphoneButton, @NonNull View microphoneView, @Nullable TextView tvId,
      @Nullable TextView tvName, @NonNull TextView tvSensor, @NonNull TextView tvSensorTip,
      @NonNull TextView tvVibrator, @Nullable View vSheetDragHandle, @Nullable View vTabTopDivider,
      @NonNull SwitchButton vibratorSwitchButton, @NonNull View vibratorView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnAudio = btnAudio;
    this.cameraButton = cameraButton;
    this.cameraView = cameraView;
    this.gravitySensorButton = gravitySensorButton;
    this.gravitySensorView = gravitySensorView;
    this.laySetting = laySetting;
    this.layTabs = layTabs;
    this.llPermission = llPermission;
    this.locationSwitchButton = locationSwitchButton;
    this.locationView = locationView;
    this.microphoneButton = microphoneButton;
    this.microphoneView = microphoneView;
    this.tvId = tvId;
    this.tvName = tvName;
    this.tvSensor = tvSensor;
    this.tvSensorTip = tvSensorTip;
    this.tvVibrator = tvVibrator;
    this.vSheetDragHandle = vSheetDragHandle;
    this.vTabTopDivider = vTabTopDivider;
    this.vibratorSwitchButton = vibratorSwitchButton;
    this.vibratorView = vibratorView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFloatBallMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root with no parent or layout params, for the caller to attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFloatBallMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself. When attachToParent is true, parent
    // must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_float_ball_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFloatBallMainBinding bind(@NonNull View rootView) {
    int id;
    // For required views, id is assigned before each search, so a break leaves in id the first
    // required id that came back null.
    missingId: {
      id = R.id.btn_audio;
      AppCompatButton btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.camera_button;
      SwitchButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.camera_view;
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

      // Optional: not present in every layout variant
      LinearLayoutCompat laySetting = ViewBindings.findChildViewById(rootView, R.id.lay_setting);

      id = R.id.lay_tabs;
      LinearLayoutCompat layTabs = ViewBindings.findChildViewById(rootView, id);
      if (layTabs == null) {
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

      // The id is passed inline rather than through id, so a miss here neither breaks out nor
      // changes which id a later exception reports.
      TextView tvId = ViewBindings.findChildViewById(rootView, R.id.tv_id);

      // Optional like tvId: a null result is stored as is.
      TextView tvName = ViewBindings.findChildViewById(rootView, R.id.tv_name);

      // The resource ids for tvSensor and tvSensorTip are camel case, unlike the underscore ids
      // around them, so they must be referenced exactly as written.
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

      // Optional, and looked up without touching id. If vSheetDragHandle is absent and
      // vibrator_switch_button is missing too, the exception still reports vibrator_switch_button.
      View vSheetDragHandle = ViewBindings.findChildViewById(rootView, R.id.v_sheet_drag_handle);

      View vTabTopDivider = ViewBindings.findChildViewById(rootView, R.id.v_tab_top_divider);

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

      // The last required check. Getting past it means all seventeen required lookups returned a
      // view.
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout. The five optional values
      // go in wherever their lookups left null.
      return new DialogFloatBallMainBinding((ConstraintLayout) rootView, btnAudio, cameraButton,
          cameraView, gravitySensorButton, gravitySensorView, laySetting, layTabs, llPermission,
          locationSwitchButton, locationView, microphoneButton, microphoneView, tvId, tvName,
          tvSensor, tvSensorTip, tvVibrator, vSheetDragHandle, vTabTopDivider, vibratorSwitchButton,
          vibratorView, viewPager);
    }
    // Reached only by a break from a required lookup, so id always names a required view here,
    // never an optional one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
