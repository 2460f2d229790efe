/*
 * Inflates or wraps item_home_cvm_simple and keeps only its root ConstraintLayout. Both inflate
 * overloads pass the new root to bind, which checks it for null and casts it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.elnonia.app.R;

/**
 * Typed references to the views of item_home_cvm_simple. The layout binds no child view.
 */
public final class ItemHomeCvmSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ItemHomeCvmSimpleBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeCvmSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument overload with no parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeCvmSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used to build layout params; attachToParent true requires a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.item_home_cvm_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeCvmSimpleBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at run time, so this check gives a null root a named
    // NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the given root is not a ConstraintLayout.
    return new ItemHomeCvmSimpleBinding((ConstraintLayout) rootView);
  }
}
