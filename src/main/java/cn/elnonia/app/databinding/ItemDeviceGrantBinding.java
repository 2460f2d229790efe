/*
 * Binds item_device_grant, whose ConstraintLayout root must contain a device name TextView.
 * inflate creates the tree, optionally adds it to a parent, and passes the root to bind. bind
 * returns a binding holding the root and that one view, or throws, naming the missing id.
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

/**
 * Typed references to the views of item_device_grant. Once bind returns, every non-null field holds its view.
 */
public final class ItemDeviceGrantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvDeviceName;

  private ItemDeviceGrantBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceGrantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceGrantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the new root, not the parent, while a non-null parent still
    // provides layout params.
    View root = inflater.inflate(R.layout.item_device_grant, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceGrantBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        // With a single lookup, id can only be tv_device_name when the error is raised.
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemDeviceGrantBinding((ConstraintLayout) rootView, tvDeviceName);
    }
    // getResourceName gives the id's full name, which is appended to the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
