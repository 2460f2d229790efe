/*
 * Binds the view_password_input layout into an existing parent. inflate attaches the layout's
 * views to parent and binds parent itself, so the root is the caller's container, and the two
 * image views clearInput and showHidePassword are found inside it.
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

public final class ViewPasswordInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView clearInput;

  @NonNull
  public final ImageView showHidePassword;

  private ViewPasswordInputBinding(@NonNull View rootView, @NonNull ImageView clearInput,
      @NonNull ImageView showHidePassword) {
    this.rootView = rootView;
    this.clearInput = clearInput;
    this.showHidePassword = showHidePassword;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPasswordInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the views are placed into it directly. A null parent fails here
    // with the message "parent" before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_password_input, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPasswordInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If clear_input is missing, show_hide_password is never looked up and the message names
      // clear_input.
      id = R.id.clear_input;
      ImageView clearInput = ViewBindings.findChildViewById(rootView, id);
      if (clearInput == null) {
        break missingId;
      }

      id = R.id.show_hide_password;
      ImageView showHidePassword = ViewBindings.findChildViewById(rootView, id);
      if (showHidePassword == null) {
        break missingId;
      }

      // rootView is kept uncast, so any View holding both ids can be bound.
      return new ViewPasswordInputBinding(rootView, clearInput, showHidePassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
