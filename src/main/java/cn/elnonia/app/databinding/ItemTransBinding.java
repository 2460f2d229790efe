/*
 * Binds the item_trans layout, a ConstraintLayout root that is also exposed as clContainer, plus
 * an ImageView and an AppCompatTextView found by id. inflate makes the view and passes it to bind,
 * which returns a full binding or throws naming the missing id.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemTransBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final AppCompatTextView tvTransf;

  private ItemTransBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContainer, @NonNull ImageView ivRight,
      @NonNull AppCompatTextView tvTransf) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.ivRight = ivRight;
    this.tvTransf = tvTransf;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; addView below attaches it only on request, and a null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.item_trans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // clContainer is the root itself, so it needs no lookup and cannot be missing; a root of
      // another type throws ClassCastException here.
      ConstraintLayout clContainer = (ConstraintLayout) rootView;

      // Only iv_right and tv_transf can break out; if iv_right is absent, tv_transf is not
      // searched.
      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.tv_transf;
      AppCompatTextView tvTransf = ViewBindings.findChildViewById(rootView, id);
      if (tvTransf == null) {
        break missingId;
      }

      return new ItemTransBinding((ConstraintLayout) rootView, clContainer, ivRight, tvTransf);
    }
    // id is the last id tried, for example R.id.tv_transf when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
