/*
 * Turns the dialog_home_batch_operate layout into an object with two required views: a
 * RecyclerView list and a plain View drag handle. Both sit under a ConstraintLayout root. The
 * inflate methods build the tree detached, add it to a parent only when asked, and then call bind.
 * bind throws if either view is missing.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class DialogHomeBatchOperateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView batchOperateList;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View vDragHandle;

  private DialogHomeBatchOperateBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView batchOperateList, @NonNull View vDragHandle) {
    this.rootView = rootView;
    this.batchOperateList = batchOperateList;
    this.vDragHandle = vDragHandle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHomeBatchOperateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHomeBatchOperateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attachment is left to the addView below. When
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.dialog_home_batch_operate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHomeBatchOperateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups write their id into id before checking for null. Breaking out leaves id naming
    // the view that was not found.
    missingId: {
      id = R.id.batch_operate_list;
      RecyclerView batchOperateList = ViewBindings.findChildViewById(rootView, id);
      if (batchOperateList == null) {
        break missingId;
      }

      // Example: batch_operate_list exists but v_drag_handle does not. id is R.id.v_drag_handle at
      // the break, and the message names that resource.
      id = R.id.v_drag_handle;
      View vDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (vDragHandle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new DialogHomeBatchOperateBinding((ConstraintLayout) rootView, batchOperateList,
          vDragHandle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
