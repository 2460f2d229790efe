/*
 * Inflates or wraps item_multi_choose_dialog and exposes a RecyclerView and three TextViews as
 * typed fields beside the root ConstraintLayout. Each inflate overload inflates without attaching,
 * optionally adds the root to the parent, and calls bind. bind finds the four children in
 * declaration order and throws a NullPointerException naming the first one it cannot find.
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

/**
 * Typed references to the views of item_multi_choose_dialog. Once bind returns, every non-null field holds its view.
 */
public final class ItemMultiChooseDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the view found under the rv_choose id, which must be a RecyclerView.
   */
  @NonNull
  public final RecyclerView rvChoose;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private ItemMultiChooseDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvChoose, @NonNull TextView tv1, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvChoose = rvChoose;
    this.tv1 = tv1;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultiChooseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent returns a detached root without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultiChooseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; addView below needs it non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_multi_choose_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultiChooseDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order rv_choose, tv_1, tv_content, tvTitle. The first null ends the
    // block, and id keeps that view's id.
    missingId: {
      id = R.id.rv_choose;
      RecyclerView rvChoose = ViewBindings.findChildViewById(rootView, id);
      if (rvChoose == null) {
        break missingId;
      }

      id = R.id.tv_1;
      // A view under this id that is not a TextView throws ClassCastException on the generic
      // assignment, not the missing-id exception.
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Built only after all four children resolved; the root cast throws ClassCastException for a
      // root of another type.
      return new ItemMultiChooseDialogBinding((ConstraintLayout) rootView, rvChoose, tv1, tvContent,
          tvTitle);
    }
    // For example, with both tv_1 and tvTitle absent, only tv_1 is named, because it is checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
