/*
 * Binds a popup layout whose ConstraintLayout root holds three LinearLayoutCompat sections and a
 * RecyclerView for its content. bind looks the four children up by ID in a fixed order and jumps
 * to a single throw on the first miss, naming that view's resource. The binding is built only
 * after every lookup has returned a view. The inflate overloads create the tree and then call
 * bind.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutGroupPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat divide;

  @NonNull
  public final LinearLayoutCompat llGroupManagement;

  @NonNull
  public final LinearLayoutCompat llPreorder;

  @NonNull
  public final RecyclerView rvContent;

  private LayoutGroupPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat divide, @NonNull LinearLayoutCompat llGroupManagement,
      @NonNull LinearLayoutCompat llPreorder, @NonNull RecyclerView rvContent) {
    this.rootView = rootView;
    this.divide = divide;
    this.llGroupManagement = llGroupManagement;
    this.llPreorder = llPreorder;
    this.rvContent = rvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGroupPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGroupPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Attaching happens below, so bind is
    // handed the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.layout_group_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGroupPopupBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so its last value, the ID being looked up when the break
    // happened, reaches the throw.
    int id;
    missingId: {
      // For example, if only ll_preorder were missing, divide and ll_group_management would be
      // found, id would then hold ll_preorder, and the message would end in
      // cn.elnonia.app:id/ll_preorder.
      id = R.id.divide;
      LinearLayoutCompat divide = ViewBindings.findChildViewById(rootView, id);
      if (divide == null) {
        break missingId;
      }

      id = R.id.ll_group_management;
      LinearLayoutCompat llGroupManagement = ViewBindings.findChildViewById(rootView, id);
      if (llGroupManagement == null) {
        break missingId;
      }

      id = R.id.ll_preorder;
      LinearLayoutCompat llPreorder = ViewBindings.findChildViewById(rootView, id);
      if (llPreorder == null) {
        break missingId;
      }

      id = R.id.rv_content;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      // The root cast happens only after all four children are found. A root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new LayoutGroupPopupBinding((ConstraintLayout) rootView, divide, llGroupManagement,
          llPreorder, rvContent);
    }
    // Reached only through a break, since the block ends in a return.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
