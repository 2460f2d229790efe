/*
 * Inflates or wraps item_multi_code_result_dialog and exposes its result icon, a RecyclerView and
 * five TextViews as typed fields next to the root ConstraintLayout. Callers obtain an instance
 * through either inflate overload, which ends in bind, or by calling bind on an existing root.
 * bind looks up all seven children by id in declaration order and throws on the first one missing.
 * A returned binding therefore has every field set, and no instance exists with a field left null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of item_multi_code_result_dialog. Once bind returns, every non-null field holds its view.
 */
public final class ItemMultiCodeResultDialogBinding implements ViewBinding {
  /**
   * Root of the layout, handed out only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivResult;

  @NonNull
  public final RecyclerView rvCodeResult;

  @NonNull
  public final TextView tvClosePopup;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvCopyFailed;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvTotalResult;

  /**
   * Private so that bind, after checking every argument, is the only way to build an instance.
   */
  private ItemMultiCodeResultDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivResult, @NonNull RecyclerView rvCodeResult,
      @NonNull TextView tvClosePopup, @NonNull TextView tvCode, @NonNull TextView tvCopyFailed,
      @NonNull TextView tvResult, @NonNull TextView tvTotalResult) {
    this.rootView = rootView;
    this.ivResult = ivResult;
    this.rvCodeResult = rvCodeResult;
    this.tvClosePopup = tvClosePopup;
    this.tvCode = tvCode;
    this.tvCopyFailed = tvCopyFailed;
    this.tvResult = tvResult;
    this.tvTotalResult = tvTotalResult;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultiCodeResultDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form uses no parent, so the root is detached and has no layout params built
    // for a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultiCodeResultDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's root rather than the parent. Attaching is
    // done below and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_multi_code_result_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultiCodeResultDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block past the return, leaving id set to the view that
    // was not found.
    missingId: {
      id = R.id.iv_result;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.rv_code_result;
      // The generic lookup casts on assignment, so a non-RecyclerView under rv_code_result throws
      // ClassCastException instead of the missing-id exception.
      RecyclerView rvCodeResult = ViewBindings.findChildViewById(rootView, id);
      if (rvCodeResult == null) {
        break missingId;
      }

      id = R.id.tv_close_popup;
      TextView tvClosePopup = ViewBindings.findChildViewById(rootView, id);
      if (tvClosePopup == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_copy_failed;
      TextView tvCopyFailed = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyFailed == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_total_result;
      TextView tvTotalResult = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalResult == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ItemMultiCodeResultDialogBinding((ConstraintLayout) rootView, ivResult,
          rvCodeResult, tvClosePopup, tvCode, tvCopyFailed, tvResult, tvTotalResult);
    }
    // If tv_copy_failed is the first absent view, id is that id here, and getResourceName turns it
    // into the full name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
