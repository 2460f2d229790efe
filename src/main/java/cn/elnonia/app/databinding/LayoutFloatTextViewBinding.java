/*
 * Binds a layout whose ConstraintLayout root holds a single text view. inflate creates the view
 * tree and passes it to bind, which finds the text view by ID and throws when it is absent. A
 * returned binding therefore holds both the root and the text view.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutFloatTextViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvFloat;

  private LayoutFloatTextViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvFloat) {
    this.rootView = rootView;
    this.tvFloat = tvFloat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root's XML layout attributes stay unapplied until the view is
    // placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and lets parent only shape layout parameters, then adds the view
    // itself when asked. bind therefore always gets the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.layout_float_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatTextViewBinding bind(@NonNull View rootView) {
    int id = R.id.tv_float;
    AppCompatTextView tvFloat = ViewBindings.findChildViewById(rootView, id);
    if (tvFloat == null) {
      // Fails fast with the resource name, such as cn.elnonia.app:id/tv_float, instead of
      // returning a binding with a null field.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root is cast rather than looked up, so any other root type fails here with
    // ClassCastException.
    return new LayoutFloatTextViewBinding((ConstraintLayout) rootView, tvFloat);
  }
}
