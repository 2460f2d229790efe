/*
 * Binds the view_editor layout into an existing parent. inflate adds the layout's views straight
 * into parent and then binds parent, so the binding's root is the caller's own ViewGroup rather
 * than a new view. bind then finds editor and the two side FrameLayouts inside it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ViewEditorBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever container was passed to inflate or bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText editor;

  @NonNull
  public final FrameLayout leftSideLayout;

  @NonNull
  public final FrameLayout rightSideLayout;

  private ViewEditorBinding(@NonNull View rootView, @NonNull EditText editor,
      @NonNull FrameLayout leftSideLayout, @NonNull FrameLayout rightSideLayout) {
    this.rootView = rootView;
    this.editor = editor;
    this.leftSideLayout = leftSideLayout;
    this.rightSideLayout = rightSideLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check fails fast with the message "parent" before inflating, since the views
    // are placed directly into parent and have nowhere else to go.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to parent. Its return value is not used because
    // bind is given parent directly.
    inflater.inflate(R.layout.view_editor, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editor;
      EditText editor = ViewBindings.findChildViewById(rootView, id);
      if (editor == null) {
        break missingId;
      }

      id = R.id.left_side_layout;
      FrameLayout leftSideLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftSideLayout == null) {
        break missingId;
      }

      id = R.id.right_side_layout;
      FrameLayout rightSideLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightSideLayout == null) {
        break missingId;
      }

      return new ViewEditorBinding(rootView, editor, leftSideLayout, rightSideLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
