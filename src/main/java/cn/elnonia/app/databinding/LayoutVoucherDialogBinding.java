/*
 * Binds layout_voucher_dialog, a ConstraintLayout root with four image views and a RecyclerView.
 * Both inflate overloads produce the view tree and hand it to bind. bind looks up close_dialog,
 * iv_top, iv_user_it_now, iv_view_detail and rv_voucher in that order and throws on the first one
 * missing. The class attaches no listeners or adapters; it only exposes the views.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of layout_voucher_dialog. Once bind returns, every non-null field holds its view.
 */
public final class LayoutVoucherDialogBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeDialog;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final ImageView ivUserItNow;

  @NonNull
  public final ImageView ivViewDetail;

  @NonNull
  public final RecyclerView rvVoucher;

  /**
   * Only bind constructs instances, so each field refers to a view found beneath rootView.
   */
  private LayoutVoucherDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeDialog, @NonNull ImageView ivTop, @NonNull ImageView ivUserItNow,
      @NonNull ImageView ivViewDetail, @NonNull RecyclerView rvVoucher) {
    this.rootView = rootView;
    this.closeDialog = closeDialog;
    this.ivTop = ivTop;
    this.ivUserItNow = ivUserItNow;
    this.ivViewDetail = ivViewDetail;
    this.rvVoucher = rvVoucher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVoucherDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the result is unattached, with no parent for
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVoucherDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root the layout root for bind. parent is used for layout params only,
    // and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_voucher_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVoucherDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.close_dialog;
      ImageView closeDialog = ViewBindings.findChildViewById(rootView, id);
      if (closeDialog == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.iv_user_it_now;
      ImageView ivUserItNow = ViewBindings.findChildViewById(rootView, id);
      if (ivUserItNow == null) {
        break missingId;
      }

      id = R.id.iv_view_detail;
      ImageView ivViewDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivViewDetail == null) {
        break missingId;
      }

      id = R.id.rv_voucher;
      RecyclerView rvVoucher = ViewBindings.findChildViewById(rootView, id);
      if (rvVoucher == null) {
        break missingId;
      }

      // Reached only when the block finishes without a break; the cast requires the root to be a
      // ConstraintLayout.
      return new LayoutVoucherDialogBinding((ConstraintLayout) rootView, closeDialog, ivTop,
          ivUserItNow, ivViewDetail, rvVoucher);
    }
    // Example: if only rv_voucher is absent, four lookups succeed, id ends as R.id.rv_voucher, and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
