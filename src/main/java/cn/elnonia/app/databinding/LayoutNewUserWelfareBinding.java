/*
 * Binds the layout_new_user_welfare layout to four typed child views plus its ConstraintLayout
 * root. inflate loads the XML and hands the root to bind, which fetches each child by id in a
 * fixed order. bind stops at the first child it cannot find and throws a NullPointerException
 * naming that id's resource. Otherwise it builds one instance whose fields are final.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.makeramen.roundedimageview.RoundedImageView;

public final class LayoutNewUserWelfareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnReceive;

  @NonNull
  public final ImageView closeDialog;

  /**
   * RoundedImageView comes from the com.makeramen library. The layout must declare iv_equipment
   * with that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView ivEquipment;

  @NonNull
  public final ProgressBar pbReceive;

  private LayoutNewUserWelfareBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnReceive, @NonNull ImageView closeDialog,
      @NonNull RoundedImageView ivEquipment, @NonNull ProgressBar pbReceive) {
    this.rootView = rootView;
    this.btnReceive = btnReceive;
    this.closeDialog = closeDialog;
    this.ivEquipment = ivEquipment;
    this.pbReceive = pbReceive;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewUserWelfareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewUserWelfareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself, and parent only supplies layout params here. The
    // manual addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_new_user_welfare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewUserWelfareBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btn_receive;
      // btn_receive must be a TextView or subclass. A missing one is reported first, ahead of the
      // other three ids.
      TextView btnReceive = ViewBindings.findChildViewById(rootView, id);
      if (btnReceive == null) {
        break missingId;
      }

      id = R.id.close_dialog;
      ImageView closeDialog = ViewBindings.findChildViewById(rootView, id);
      if (closeDialog == null) {
        break missingId;
      }

      id = R.id.iv_equipment;
      RoundedImageView ivEquipment = ViewBindings.findChildViewById(rootView, id);
      if (ivEquipment == null) {
        break missingId;
      }

      id = R.id.pb_receive;
      ProgressBar pbReceive = ViewBindings.findChildViewById(rootView, id);
      if (pbReceive == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top element is not a
      // ConstraintLayout, even when every child was found.
      return new LayoutNewUserWelfareBinding((ConstraintLayout) rootView, btnReceive, closeDialog,
          ivEquipment, pbReceive);
    }
    // id is whichever lookup failed last; a missing pb_receive, for example, produces a message
    // ending in id/pb_receive.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
