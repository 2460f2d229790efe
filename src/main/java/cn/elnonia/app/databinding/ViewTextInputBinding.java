/*
 * Binds the text-input view's clear button in the same way. inflate adds the layout under the
 * parent and binds the parent itself, and bind throws if the clear_input child cannot be found.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ViewTextInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView clearInput;

  private ViewTextInputBinding(@NonNull View rootView, @NonNull ImageView clearInput) {
    this.rootView = rootView;
    this.clearInput = clearInput;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_text_input, parent);
    // The parent, not a new child, becomes getRoot(), because the inflated views were added
    // directly into it.
    return bind(parent);
  }

  @NonNull
  public static ViewTextInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ImageView clearInput = ViewBindings.findChildViewById(rootView, R.id.clear_input);
      if (clearInput == null) {
        id = R.id.clear_input;
        break missingId;
      }
      return new ViewTextInputBinding(rootView, clearInput);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
