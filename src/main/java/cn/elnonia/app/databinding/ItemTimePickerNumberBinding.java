/*
 * Binds the item_time_picker_number layout, a lone TextView root exposed again as tvNumber. Every
 * inflate path calls bind on the new view, which rejects null and casts the root.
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

public final class ItemTimePickerNumberBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvNumber;

  private ItemTimePickerNumberBinding(@NonNull TextView rootView, @NonNull TextView tvNumber) {
    this.rootView = rootView;
    this.tvNumber = tvNumber;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimePickerNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimePickerNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent lends only its layout params; the view joins parent through
    // addView, and attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_time_picker_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimePickerNumberBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException here if the root is not a TextView.
    TextView tvNumber = (TextView) rootView;

    return new ItemTimePickerNumberBinding((TextView) rootView, tvNumber);
  }
}
