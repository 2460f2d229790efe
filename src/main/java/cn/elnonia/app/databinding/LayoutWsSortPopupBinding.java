/*
 * Wraps the layout_ws_sort_popup layout, whose root is a LinearLayout. The root doubles as
 * sortPopupContainer, so bind only checks for null and casts.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.elnonia.app.R;

public final class LayoutWsSortPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView, not to a child of it.
   */
  @NonNull
  public final LinearLayout sortPopupContainer;

  private LayoutWsSortPopupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout sortPopupContainer) {
    this.rootView = rootView;
    this.sortPopupContainer = sortPopupContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWsSortPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWsSortPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root to parent only when asked; a true flag
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_ws_sort_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWsSortPopupBinding bind(@NonNull View rootView) {
    // Null input gives a NullPointerException with the message "rootView" before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    LinearLayout sortPopupContainer = (LinearLayout) rootView;

    return new LayoutWsSortPopupBinding((LinearLayout) rootView, sortPopupContainer);
  }
}
