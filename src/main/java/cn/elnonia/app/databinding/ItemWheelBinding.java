/*
 * Wraps the item_wheel layout, whose root is a single TextView, so the binding's only field and
 * its root are the same view. Both inflate methods end in bind, which checks the argument for null
 * and casts it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.elnonia.app.R;

public final class ItemWheelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same TextView as rootView.
   */
  @NonNull
  public final TextView tvItemWheel;

  private ItemWheelBinding(@NonNull TextView rootView, @NonNull TextView tvItemWheel) {
    this.rootView = rootView;
    this.tvItemWheel = tvItemWheel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWheelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWheelBinding bind(@NonNull View rootView) {
    // An explicit check is needed here, since there is no child lookup that would fail on a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed is not a TextView.
    TextView tvItemWheel = (TextView) rootView;

    return new ItemWheelBinding((TextView) rootView, tvItemWheel);
  }
}
