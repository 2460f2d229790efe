/*
 * Binds the activity_float_ball_transfer_setting layout, a ConstraintLayout root holding an
 * included title layout and a RecyclerView. inflate creates the tree and passes its root to bind.
 * bind finds both views, wraps the include in CommonTitleLayoutBinding, and throws
 * NullPointerException with the missing ID's resource name if either view is absent.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityFloatBallTransferSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTitleLayoutBinding appbar;

  /**
   * Typed to RecyclerView, so a view with this ID of another class fails with ClassCastException
   * in bind.
   */
  @NonNull
  public final RecyclerView rvTrans;

  private ActivityFloatBallTransferSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull RecyclerView rvTrans) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.rvTrans = rvTrans;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFloatBallTransferSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFloatBallTransferSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root rather than the parent. Attaching
    // happens in the addView call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_float_ball_transfer_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFloatBallTransferSettingBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID that was not found.
    int id;
    // If appbar is missing, the break leaves id at R.id.appbar and rv_trans is never looked up.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.rv_trans;
      RecyclerView rvTrans = ViewBindings.findChildViewById(rootView, id);
      if (rvTrans == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after both lookups succeed.
      return new ActivityFloatBallTransferSettingBinding((ConstraintLayout) rootView,
          binding_appbar, rvTrans);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
