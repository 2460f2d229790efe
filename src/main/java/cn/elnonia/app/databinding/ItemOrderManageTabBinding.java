/*
 * Gives typed access to the item_order_manage_tab layout: inflate builds the tree and hands its
 * root to bind, which finds the tab text and indicator views and wraps them with the LinearLayout
 * root.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemOrderManageTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTabText;

  @NonNull
  public final View viewTabIndicator;

  private ItemOrderManageTabBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTabText,
      @NonNull View viewTabIndicator) {
    this.rootView = rootView;
    this.tvTabText = tvTabText;
    this.viewTabIndicator = viewTabIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderManageTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderManageTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attachment happens only once, below, when attachToParent
    // is set; a null parent is fine unless attachToParent is true.
    View root = inflater.inflate(R.layout.item_order_manage_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderManageTabBinding bind(@NonNull View rootView) {
    // Track the ID being looked up so the first missing view can be named.
    int id;
    // Lookups run text first, then indicator; if both are absent the exception names tv_tab_text,
    // because the block exits at the first null.
    missingId: {
      id = R.id.tv_tab_text;
      TextView tvTabText = ViewBindings.findChildViewById(rootView, id);
      if (tvTabText == null) {
        break missingId;
      }

      id = R.id.view_tab_indicator;
      View viewTabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewTabIndicator == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails with ClassCastException.
      return new ItemOrderManageTabBinding((LinearLayout) rootView, tvTabText, viewTabIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
