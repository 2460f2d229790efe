/*
 * Turns the dialog_list_option layout into an object holding a required cancel text view and a
 * RecyclerView, under a ConstraintLayout root. The inflate methods build the tree detached, add it
 * to a parent on request, and then call bind. bind stops with an exception at the first missing
 * child. typeGroup is not a separate child: bind fills it with the root itself, so it and getRoot
 * return the same object.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class DialogListOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final RecyclerView optionList;

  /**
   * This field is the same object as rootView. It is assigned in bind from the root rather than
   * found among the children.
   */
  @NonNull
  public final ConstraintLayout typeGroup;

  private DialogListOptionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel,
      @NonNull RecyclerView optionList, @NonNull ConstraintLayout typeGroup) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.optionList = optionList;
    this.typeGroup = typeGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the addView below does the attaching. When attachToParent
    // is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.dialog_list_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListOptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Example: cancel is missing. The break happens here with id equal to R.id.cancel, and
      // option_list is never looked up.
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.option_list;
      RecyclerView optionList = ViewBindings.findChildViewById(rootView, id);
      if (optionList == null) {
        break missingId;
      }

      // Taken from the root instead of from a child lookup, so it cannot be missing and adds no
      // check. The cast fails the same way as the one below if the root is not a ConstraintLayout.
      ConstraintLayout typeGroup = (ConstraintLayout) rootView;

      return new DialogListOptionBinding((ConstraintLayout) rootView, cancel, optionList,
          typeGroup);
    }
    // Only cancel and option_list can reach this point, because only their ids are ever stored in
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
