/*
 * Holds the views of the item_grant_transfer_device_select layout: a selector image, three text
 * views and the ConstraintLayout root. The root object is stored twice, in the private rootView_
 * that getRoot returns and in the public rootView field. Both refer to the same view. inflate
 * builds the tree and hands it to bind, which checks the four children in order and throws a
 * NullPointerException naming the first missing id.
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

public final class ItemGrantTransferDeviceSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ImageView ivSelector;

  /**
   * Public alias of the root: bind passes the same ConstraintLayout here and to rootView_.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDuration;

  private ItemGrantTransferDeviceSelectBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ImageView ivSelector, @NonNull ConstraintLayout rootView, @NonNull TextView tvDeviceId,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDuration) {
    this.rootView_ = rootView_;
    this.ivSelector = ivSelector;
    this.rootView = rootView;
    this.tvDeviceId = tvDeviceId;
    this.tvDeviceName = tvDeviceName;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the private field, which is the same object as the public rootView.
    return rootView_;
  }

  @NonNull
  public static ItemGrantTransferDeviceSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGrantTransferDeviceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params, but attachment is left to the next lines, so a null parent is
    // allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.item_grant_transfer_device_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGrantTransferDeviceSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_selector;
      ImageView ivSelector = ViewBindings.findChildViewById(rootView, id);
      if (ivSelector == null) {
        break missingId;
      }

      // Here rootView_ is a local name for the cast root, which ends up in the public rootView
      // field. The cast comes after the iv_selector lookup, so a missing selector is reported
      // before a wrong root type.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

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

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // Argument order matches the constructor: the first cast fills the private rootView_, and
      // the local rootView_ fills the public rootView.
      return new ItemGrantTransferDeviceSelectBinding((ConstraintLayout) rootView, ivSelector,
          rootView_, tvDeviceId, tvDeviceName, tvDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
