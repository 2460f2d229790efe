/*
 * Gives typed access to the views of the activity_replace_device layout, whose root is a
 * ConstraintLayout. inflate builds the view tree and delegates to bind. bind looks up six children
 * in a fixed order, wraps the included appbar in its own binding, and stops at the first child it
 * cannot find. Fields are final and set once in the private constructor, so a binding never
 * changes which views it points to.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityReplaceDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTitleLayoutBinding appbar;

  @NonNull
  public final Button btnConfirmChange;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvDeviceModel;

  @NonNull
  public final TextView tvDeviceModelLabel;

  @NonNull
  public final TextView tvSelectVersionLabel;

  private ActivityReplaceDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull Button btnConfirmChange,
      @NonNull RecyclerView rv, @NonNull TextView tvDeviceModel,
      @NonNull TextView tvDeviceModelLabel, @NonNull TextView tvSelectVersionLabel) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnConfirmChange = btnConfirmChange;
    this.rv = rv;
    this.tvDeviceModel = tvDeviceModel;
    this.tvDeviceModelLabel = tvDeviceModelLabel;
    this.tvSelectVersionLabel = tvSelectVersionLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReplaceDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params for the root, so its layout_
    // attributes are not applied, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReplaceDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_replace_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReplaceDeviceBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id to report it.
    int id;
    missingId: {
      id = R.id.appbar;
      // findChildViewById searches beneath each direct child of the root, never the root itself,
      // and returns null when none matches.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The appbar view is wrapped by its own binding class; if that bind call throws, the
      // remaining five lookups never run.
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.btn_confirm_change;
      // findChildViewById is generic, so this assignment checks the found view's type and throws
      // ClassCastException if the id belongs to a view that is not a Button.
      Button btnConfirmChange = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmChange == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_device_model;
      TextView tvDeviceModel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceModel == null) {
        break missingId;
      }

      id = R.id.tv_device_model_label;
      TextView tvDeviceModelLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceModelLabel == null) {
        break missingId;
      }

      id = R.id.tv_select_version_label;
      TextView tvSelectVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectVersionLabel == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast requires the root passed in to be a
      // ConstraintLayout.
      return new ActivityReplaceDeviceBinding((ConstraintLayout) rootView, binding_appbar,
          btnConfirmChange, rv, tvDeviceModel, tvDeviceModelLabel, tvSelectVersionLabel);
    }
    // Only the first missing id in lookup order is named, e.g. "cn.elnonia.app:id/rv" when rv is
    // the earliest absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
