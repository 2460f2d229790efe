/*
 * Gives typed access to the two text views of the item_choose_zone_title layout, under a
 * ConstraintLayout root. The inflate overloads build the tree and pass its root to bind. bind
 * checks tv_province and then tv_tip, and constructs the instance only when both are found.
 * Otherwise it throws, naming the missing view.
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

public final class ItemChooseZoneTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvProvince;

  @NonNull
  public final TextView tvTip;

  /**
   * Private, so the two views are known to be non-null whenever an instance exists.
   */
  private ItemChooseZoneTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvProvince, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.tvProvince = tvProvince;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseZoneTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes from the XML yield no layout params, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseZoneTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; with attachToParent true and a null parent, the addView below
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_choose_zone_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseZoneTitleBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // If both views are missing, only tv_province is reported, because the block is left at its
    // check before tv_tip is searched.
    missingId: {
      id = R.id.tv_province;
      TextView tvProvince = ViewBindings.findChildViewById(rootView, id);
      if (tvProvince == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a wrong root type throws
      // ClassCastException, not the missing-view error.
      return new ItemChooseZoneTitleBinding((ConstraintLayout) rootView, tvProvince, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
