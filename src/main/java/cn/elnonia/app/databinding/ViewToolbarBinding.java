/*
 * Collects the toolbar's three LinearLayout sections and its status-bar Space into one object.
 * inflate adds the layout's views to the given parent and binds that parent, and bind looks up
 * each child by id under the root. The four lookups run in a fixed order, and the first one that
 * fails decides the reported id. The object is built only when all four views are found.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ViewToolbarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final LinearLayout leftSideLayout;

  @NonNull
  public final LinearLayout rightSideLayout;

  @NonNull
  public final Space statusbarPlaceholder;

  private ViewToolbarBinding(@NonNull View rootView, @NonNull LinearLayout centerLayout,
      @NonNull LinearLayout leftSideLayout, @NonNull LinearLayout rightSideLayout,
      @NonNull Space statusbarPlaceholder) {
    this.rootView = rootView;
    this.centerLayout = centerLayout;
    this.leftSideLayout = leftSideLayout;
    this.rightSideLayout = rightSideLayout;
    this.statusbarPlaceholder = statusbarPlaceholder;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Guards against null at runtime, since @NonNull alone does not stop a null argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_toolbar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewToolbarBinding bind(@NonNull View rootView) {
    int id;
    // For example, if left_side_layout is absent, centerLayout is found first. The second check
    // then sets id to left_side_layout and breaks, so the last two views are never searched.
    missingId: {
      LinearLayout centerLayout = ViewBindings.findChildViewById(rootView, R.id.center_layout);
      if (centerLayout == null) {
        id = R.id.center_layout;
        break missingId;
      }

      LinearLayout leftSideLayout = ViewBindings.findChildViewById(rootView, R.id.left_side_layout);
      if (leftSideLayout == null) {
        id = R.id.left_side_layout;
        break missingId;
      }

      LinearLayout rightSideLayout = ViewBindings.findChildViewById(rootView, R.id.right_side_layout);
      if (rightSideLayout == null) {
        id = R.id.right_side_layout;
        break missingId;
      }

      Space statusbarPlaceholder = ViewBindings.findChildViewById(rootView, R.id.statusbar_placeholder);
      if (statusbarPlaceholder == null) {
        id = R.id.statusbar_placeholder;
        break missingId;
      }

      return new ViewToolbarBinding(rootView, centerLayout, leftSideLayout, rightSideLayout,
          statusbarPlaceholder);
    }
    // Reached only through a break, so id always holds the id of a view that was missing here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
