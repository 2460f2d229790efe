/*
 * Collects the seven required child views of the item_cloud_switch_device layout and its
 * ConstraintLayout root into final fields. Instances come only from bind, either called directly
 * or through an inflate overload. bind searches for each child in a fixed order and either returns
 * a complete binding or throws naming the first ID it could not find. Field types follow what each
 * lookup is assigned to, so the status dot is held as a plain View and its container as a
 * LinearLayout.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * 设备切换条目 (item_cloud_switch_device.xml) 的 View Binding.
 */
public final class ItemCloudSwitchDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout deviceStatusContainer;

  @NonNull
  public final TextView tvDeviceBadge;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceSelected;

  @NonNull
  public final TextView tvDeviceStatus;

  /**
   * Declared as plain View, so this field offers only View methods; callers that need a subclass
   * must cast it.
   */
  @NonNull
  public final View viewDeviceStatusDot;

  private ItemCloudSwitchDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout deviceStatusContainer, @NonNull TextView tvDeviceBadge,
      @NonNull TextView tvDeviceId, @NonNull TextView tvDeviceName,
      @NonNull TextView tvDeviceSelected, @NonNull TextView tvDeviceStatus,
      @NonNull View viewDeviceStatusDot) {
    this.rootView = rootView;
    this.deviceStatusContainer = deviceStatusContainer;
    this.tvDeviceBadge = tvDeviceBadge;
    this.tvDeviceId = tvDeviceId;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceSelected = tvDeviceSelected;
    this.tvDeviceStatus = tvDeviceStatus;
    this.viewDeviceStatusDot = viewDeviceStatusDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCloudSwitchDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCloudSwitchDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the item root; attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.item_cloud_switch_device, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCloudSwitchDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching; a null result breaks out to the error path with id
    // still holding that step's ID.
    missingId: {
      id = R.id.device_status_container;
      LinearLayout deviceStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusContainer == null) {
        break missingId;
      }

      id = R.id.tv_device_badge;
      TextView tvDeviceBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceBadge == null) {
        break missingId;
      }

      id = R.id.tv_device_id;
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_selected;
      TextView tvDeviceSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSelected == null) {
        break missingId;
      }

      id = R.id.tv_device_status;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.view_device_status_dot;
      // Because the target type is View, any view class with this ID passes; only its absence
      // breaks out.
      View viewDeviceStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (viewDeviceStatusDot == null) {
        break missingId;
      }

      // Reached only when all seven children were found; the root cast throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new ItemCloudSwitchDeviceBinding((ConstraintLayout) rootView, deviceStatusContainer,
          tvDeviceBadge, tvDeviceId, tvDeviceName, tvDeviceSelected, tvDeviceStatus,
          viewDeviceStatusDot);
    }
    // Produces a message such as "Missing required view with ID:
    // cn.elnonia.app:id/tv_device_id".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
