/*
 * Binds the view_number_editor layout, a ConstraintLayout root holding a minus image, a plus image
 * and an EditText. inflate builds the tree, and bind resolves the three children, refusing to
 * build the binding if any is absent.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ViewNumberEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editorMinus;

  @NonNull
  public final ImageView editorPlus;

  @NonNull
  public final EditText editorText;

  private ViewNumberEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView editorMinus, @NonNull ImageView editorPlus, @NonNull EditText editorText) {
    this.rootView = rootView;
    this.editorMinus = editorMinus;
    this.editorPlus = editorPlus;
    this.editorText = editorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNumberEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNumberEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps parent only for layout params. Attaching is a separate step and
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_number_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNumberEditorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order minus, plus, text, and the first missing child's id stays in id.
    // For example, a layout with only editor_text reports editor_minus.
    missingId: {
      id = R.id.editor_minus;
      ImageView editorMinus = ViewBindings.findChildViewById(rootView, id);
      if (editorMinus == null) {
        break missingId;
      }

      id = R.id.editor_plus;
      ImageView editorPlus = ViewBindings.findChildViewById(rootView, id);
      if (editorPlus == null) {
        break missingId;
      }

      id = R.id.editor_text;
      // An editor_text view that is a TextView but not an EditText fails the cast with
      // ClassCastException here, instead of the missing-view error.
      EditText editorText = ViewBindings.findChildViewById(rootView, id);
      if (editorText == null) {
        break missingId;
      }

      // The root cast happens only after all children are found, so a wrong root type surfaces as
      // ClassCastException last.
      return new ViewNumberEditorBinding((ConstraintLayout) rootView, editorMinus, editorPlus,
          editorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
