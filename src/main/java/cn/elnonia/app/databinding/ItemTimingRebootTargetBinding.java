/*
 * Binds the item_timing_reboot_target layout, a ConstraintLayout root with two TextViews,
 * tv_device_id and tv_device_name. inflate creates the view and calls bind, which finds both
 * children by id and builds the binding, or throws naming the first id not found.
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

public final class ItemTimingRebootTargetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvDeviceName;

  private ItemTimingRebootTargetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvDeviceId, @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.tvDeviceId = tvDeviceId;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimingRebootTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimingRebootTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attachToParent then adds it to parent, which must be non-null in
    // that case.
    View root = inflater.inflate(R.layout.item_timing_reboot_target, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimingRebootTargetBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break skips the constructor; id still holds the id that was
    // not found.
    missingId: {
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

      // The root must be a ConstraintLayout, else ClassCastException.
      return new ItemTimingRebootTargetBinding((ConstraintLayout) rootView, tvDeviceId, tvDeviceName);
    }
    // Example: if only tv_device_name is absent, the break runs after id was set to
    // R.id.tv_device_name, so the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
