/*
 * Wraps the item_preorder_list layout in typed fields: the inflate overloads produce the root
 * view, and bind resolves the loading icon, the model image and the queue text under it. bind
 * fails fast with the resource name of the first view it cannot find. All construction goes
 * through bind, so a returned instance never holds a null child.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemPreorderListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivLoadingIcon;

  @NonNull
  public final AppCompatImageView ivModel;

  @NonNull
  public final AppCompatTextView tvQueue;

  private ItemPreorderListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivLoadingIcon, @NonNull AppCompatImageView ivModel,
      @NonNull AppCompatTextView tvQueue) {
    this.rootView = rootView;
    this.ivLoadingIcon = ivLoadingIcon;
    this.ivModel = ivModel;
    this.tvQueue = tvQueue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreorderListBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment; the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreorderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_preorder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreorderListBinding bind(@NonNull View rootView) {
    // Track the ID being looked up so the first missing view can be named.
    int id;
    // Checks run in field order: loading icon, model image, queue text. If only tv_queue is
    // missing, the two earlier lookups succeed, id is left at R.id.tv_queue, and that name goes
    // into the NullPointerException message.
    missingId: {
      id = R.id.iv_loading_icon;
      AppCompatImageView ivLoadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadingIcon == null) {
        break missingId;
      }

      id = R.id.iv_model;
      AppCompatImageView ivModel = ViewBindings.findChildViewById(rootView, id);
      if (ivModel == null) {
        break missingId;
      }

      id = R.id.tv_queue;
      AppCompatTextView tvQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvQueue == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the inflated or supplied root is not a
      // ConstraintLayout.
      return new ItemPreorderListBinding((ConstraintLayout) rootView, ivLoadingIcon, ivModel,
          tvQueue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
