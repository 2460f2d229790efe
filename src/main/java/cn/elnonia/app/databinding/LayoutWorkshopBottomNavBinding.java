/*
 * Wraps the layout_workshop_bottom_nav layout, whose root is itself a CommonTabLayout, so the
 * binding holds one view under two names and does no child lookups.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.elnonia.app.R;

import com.flyco.tablayout.CommonTabLayout;

public final class LayoutWorkshopBottomNavBinding implements ViewBinding {
  @NonNull
  private final CommonTabLayout rootView;

  /**
   * Same object as rootView; bind assigns both from the one root.
   */
  @NonNull
  public final CommonTabLayout workshopBottomNav;

  private LayoutWorkshopBottomNavBinding(@NonNull CommonTabLayout rootView,
      @NonNull CommonTabLayout workshopBottomNav) {
    this.rootView = rootView;
    this.workshopBottomNav = workshopBottomNav;
  }

  @Override
  @NonNull
  public CommonTabLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWorkshopBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWorkshopBottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards, so with attachToParent true the parent must not
    // be null.
    View root = inflater.inflate(R.layout.layout_workshop_bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWorkshopBottomNavBinding bind(@NonNull View rootView) {
    // Null input fails here with the message "rootView" rather than later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a CommonTabLayout.
    CommonTabLayout workshopBottomNav = (CommonTabLayout) rootView;

    return new LayoutWorkshopBottomNavBinding((CommonTabLayout) rootView, workshopBottomNav);
  }
}
