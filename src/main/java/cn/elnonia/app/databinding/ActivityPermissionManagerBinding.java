/*
 * Binds the permission-manager screen's layout to typed fields. The inflate methods build the view
 * tree from R.layout.activity_permission_manager and pass its root to bind. bind looks up each
 * required child by id and hands them all to the private constructor. The view with id
 * permission_manager is held as a nested CommonTitleLayoutBinding rather than a raw View.
 * Instances come only from bind, and every field is final, so a binding always points at the same
 * views after construction.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.kyleduo.switchbutton.SwitchButton;

public final class ActivityPermissionManagerBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the view it receives to that type; getRoot
   * returns it unchanged.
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
  public final View localInput;

  @NonNull
  public final SwitchButton localInputButton;

  @NonNull
  public final SwitchButton locationSwitchButton;

  @NonNull
  public final View locationView;

  @NonNull
  public final SwitchButton microphoneButton;

  @NonNull
  public final View microphoneView;

  /**
   * Nested binding over the view with id permission_manager, so that view's own children are
   * reached through it rather than through this class.
   */
  @NonNull
  public final CommonTitleLayoutBinding permissionManager;

  @NonNull
  public final TextView tvSensor;

  @NonNull
  public final TextView tvSensorTip;

  @NonNull
  public final View userLocalCopy;

  @NonNull
  public final SwitchButton userLocalCopyButton;

  @NonNull
  public final SwitchButton vibratorSwitchButton;

  @NonNull
  public final View vibratorView;

  @NonNull
  public final SwitchButton wifiButton;

  @NonNull
  public final View wifiView;

  /**
   * Private, so bind is the only caller, and bind passes a view only after it has passed its null
   * check; the constructor just stores the references.
   */
  private ActivityPermissionManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchButton cameraButton, @NonNull View cameraView,
      @NonNull SwitchButton gravitySensorButton, @NonNull View gravitySensorView,
      @NonNull View localInput, @NonNull SwitchButton localInputButton,
      @NonNull SwitchButton locationSwitchButton, @NonNull View locationView,
      @NonNull SwitchButton microphoneButton, @NonNull View microphoneView,
      @NonNull CommonTitleLayoutBinding permissionManager, @NonNull TextView tvSensor,
      @NonNull TextView tvSensorTip, @NonNull View userLocalCopy,
      @NonNull SwitchButton userLocalCopyButton, @NonNull SwitchButton vibratorSwitchButton,
      @NonNull View vibratorView, @NonNull SwitchButton wifiButton, @NonNull View wifiView) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.cameraView = cameraView;
    this.gravitySensorButton = gravitySensorButton;
    this.gravitySensorView = gravitySensorView;
    this.localInput = localInput;
    this.localInputButton = localInputButton;
    this.locationSwitchButton = locationSwitchButton;
    this.locationView = locationView;
    this.microphoneButton = microphoneButton;
    this.microphoneView = microphoneView;
    this.permissionManager = permissionManager;
    this.tvSensor = tvSensor;
    this.tvSensorTip = tvSensorTip;
    this.userLocalCopy = userLocalCopy;
    this.userLocalCopyButton = userLocalCopyButton;
    this.vibratorSwitchButton = vibratorSwitchButton;
    this.vibratorView = vibratorView;
    this.wifiButton = wifiButton;
    this.wifiView = wifiView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes have no parent to build LayoutParams
   * from.
   */
  @NonNull
  public static ActivityPermissionManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and attaching happens below, so the parent only supplies
    // LayoutParams and inflate returns the layout root rather than the parent, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.activity_permission_manager, parent, false);
    // A true flag needs a non-null parent; with a null parent, addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionManagerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labeled block ends either at the return, when every view is found, or at a break, after
    // which id still holds the lookup that failed.
    missingId: {
      // Lookups run in field order and only the first failure is reported: if both camera_button
      // and wifi_view were absent, the message would name camera_button.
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

      id = R.id.local_input;
      View localInput = ViewBindings.findChildViewById(rootView, id);
      if (localInput == null) {
        break missingId;
      }

      id = R.id.local_input_button;
      SwitchButton localInputButton = ViewBindings.findChildViewById(rootView, id);
      if (localInputButton == null) {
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

      id = R.id.permission_manager;
      // Found as a plain View first, so a missing permission_manager is reported by its own id;
      // any exception from CommonTitleLayoutBinding.bind propagates out of this method unchanged.
      View permissionManager = ViewBindings.findChildViewById(rootView, id);
      if (permissionManager == null) {
        break missingId;
      }
      CommonTitleLayoutBinding binding_permissionManager = CommonTitleLayoutBinding.bind(permissionManager);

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

      id = R.id.user_local_copy;
      View userLocalCopy = ViewBindings.findChildViewById(rootView, id);
      if (userLocalCopy == null) {
        break missingId;
      }

      id = R.id.user_local_copy_button;
      SwitchButton userLocalCopyButton = ViewBindings.findChildViewById(rootView, id);
      if (userLocalCopyButton == null) {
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

      id = R.id.wifi_button;
      SwitchButton wifiButton = ViewBindings.findChildViewById(rootView, id);
      if (wifiButton == null) {
        break missingId;
      }

      id = R.id.wifi_view;
      View wifiView = ViewBindings.findChildViewById(rootView, id);
      if (wifiView == null) {
        break missingId;
      }

      // Every looked-up view is non-null here; the cast throws ClassCastException if the root
      // passed to bind is not a ConstraintLayout.
      return new ActivityPermissionManagerBinding((ConstraintLayout) rootView, cameraButton,
          cameraView, gravitySensorButton, gravitySensorView, localInput, localInputButton,
          locationSwitchButton, locationView, microphoneButton, microphoneView,
          binding_permissionManager, tvSensor, tvSensorTip, userLocalCopy, userLocalCopyButton,
          vibratorSwitchButton, vibratorView, wifiButton, wifiView);
    }
    // Turns the numeric id into its full resource name, such as cn.elnonia.app:id/camera_button,
    // so the message names the layout id rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
