/*
 * Wraps the fragment_rebinding_phone_number layout with no child fields: the only reference kept
 * is the root, cast to LinearLayout. bind looks up no ids, so any view whose class is LinearLayout
 * binds.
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

public final class FragmentRebindingPhoneNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentRebindingPhoneNumberBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRebindingPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRebindingPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root even when a parent is
    // given.
    View root = inflater.inflate(R.layout.fragment_rebinding_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRebindingPhoneNumberBinding bind(@NonNull View rootView) {
    // With no lookups to fail first, a null rootView is caught here and throws
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-LinearLayout root throws ClassCastException.
    return new FragmentRebindingPhoneNumberBinding((LinearLayout) rootView);
  }
}
