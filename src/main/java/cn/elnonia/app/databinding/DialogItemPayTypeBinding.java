/*
 * Turns the dialog_item_pay_type layout into an object with three required views: two images and
 * one text label, under a ConstraintLayout root. The inflate methods build the tree detached,
 * optionally add it to a parent, and then call bind. bind finds each child by id and throws if any
 * of them is absent. A returned instance therefore always has all three fields set.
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

public final class DialogItemPayTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView payTypeChecked;

  @NonNull
  public final ImageView payTypeIcon;

  @NonNull
  public final TextView payTypeName;

  private DialogItemPayTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView payTypeChecked, @NonNull ImageView payTypeIcon,
      @NonNull TextView payTypeName) {
    this.rootView = rootView;
    this.payTypeChecked = payTypeChecked;
    this.payTypeIcon = payTypeIcon;
    this.payTypeName = payTypeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemPayTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemPayTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only so the inflater can derive layout params, because attachToRoot is
    // false. When attachToParent is true, parent must be non-null, or the addView below throws.
    View root = inflater.inflate(R.layout.dialog_item_pay_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemPayTypeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each required id is stored in id before its lookup. A null result breaks out, and the
    // exception message names the id stored last. Checks run in the order shown, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.pay_type_checked;
      ImageView payTypeChecked = ViewBindings.findChildViewById(rootView, id);
      if (payTypeChecked == null) {
        break missingId;
      }

      id = R.id.pay_type_icon;
      ImageView payTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (payTypeIcon == null) {
        break missingId;
      }

      // Example: pay_type_checked and pay_type_icon are both present but pay_type_name is not. id
      // is R.id.pay_type_name when the break happens.
      id = R.id.pay_type_name;
      TextView payTypeName = ViewBindings.findChildViewById(rootView, id);
      if (payTypeName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new DialogItemPayTypeBinding((ConstraintLayout) rootView, payTypeChecked, payTypeIcon,
          payTypeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
