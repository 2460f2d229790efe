/*
 * Binds the item_footer_expand_view layout: a ConstraintLayout root with an ImageView and a
 * TextView. inflate creates the tree and passes it to bind. bind finds iv_expand and then
 * tv_expand under the root and stores both in final fields, or throws if either is absent, so
 * users can read ivExpand and tvExpand without null checks.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemFooterExpandViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view with id iv_expand must be an ImageView, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final ImageView ivExpand;

  @NonNull
  public final TextView tvExpand;

  private ItemFooterExpandViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivExpand, @NonNull TextView tvExpand) {
    this.rootView = rootView;
    this.ivExpand = ivExpand;
    this.tvExpand = tvExpand;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFooterExpandViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFooterExpandViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout params but never attached automatically;
    // attachToParent alone decides that, and a true value needs a non-null parent.
    View root = inflater.inflate(R.layout.item_footer_expand_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFooterExpandViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_expand;
      ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.tv_expand;
      TextView tvExpand = ViewBindings.findChildViewById(rootView, id);
      if (tvExpand == null) {
        break missingId;
      }

      return new ItemFooterExpandViewBinding((ConstraintLayout) rootView, ivExpand, tvExpand);
    }
    // Reached only through a break, with id holding the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
