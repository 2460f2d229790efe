/*
 * Holds the inflated item_goods layout and its three required children: a LinearLayout, a text
 * view and a plain View. inflate builds the tree from the resource and delegates to bind. bind
 * looks up each child by id, then either returns the filled holder or throws with the resource
 * name of the first child it could not find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemGoodsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout scaleView;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View vTabUnderline;

  private ItemGoodsBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout scaleView,
      @NonNull AppCompatTextView tvTitle, @NonNull View vTabUnderline) {
    this.rootView = rootView;
    this.scaleView = scaleView;
    this.tvTitle = tvTitle;
    this.vTabUnderline = vTabUnderline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGoodsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGoodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens separately and requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_goods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGoodsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is scaleView, tvTitle, v_tab_underline. The id variable is set before each
      // lookup, so the failure path reports whichever view was absent.
      id = R.id.scaleView;
      LinearLayout scaleView = ViewBindings.findChildViewById(rootView, id);
      if (scaleView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_tab_underline;
      View vTabUnderline = ViewBindings.findChildViewById(rootView, id);
      if (vTabUnderline == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child was found; a root of
      // another type throws ClassCastException at this point.
      return new ItemGoodsBinding((ConstraintLayout) rootView, scaleView, tvTitle, vTabUnderline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
