/*
 * Binds the multi_code_result_dialog layout, giving typed access to eight required descendants of
 * a LinearLayout root: three LinearLayouts, a RecyclerView and four TextViews. inflate produces
 * the view tree and always delegates to bind, which can also be applied to a tree inflated
 * elsewhere. bind either returns a fully populated instance or throws a NullPointerException
 * naming the first missing ID in its lookup order.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class MultiCodeResultDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so bind fails with ClassCastException at the assignment if the view
   * with ID cl_detail is some other class.
   */
  @NonNull
  public final LinearLayout clDetail;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RecyclerView rvCodeResult;

  @NonNull
  public final TextView tvClosePopup;

  @NonNull
  public final TextView tvCopyFailed;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalResult;

  private MultiCodeResultDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clDetail, @NonNull LinearLayout llBottom,
      @NonNull LinearLayout llTitle, @NonNull RecyclerView rvCodeResult,
      @NonNull TextView tvClosePopup, @NonNull TextView tvCopyFailed, @NonNull TextView tvTitle,
      @NonNull TextView tvTotalResult) {
    this.rootView = rootView;
    this.clDetail = clDetail;
    this.llBottom = llBottom;
    this.llTitle = llTitle;
    this.rvCodeResult = rvCodeResult;
    this.tvClosePopup = tvClosePopup;
    this.tvCopyFailed = tvCopyFailed;
    this.tvTitle = tvTitle;
    this.tvTotalResult = tvTotalResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiCodeResultDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching; the caller places the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiCodeResultDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout params;
    // the explicit addView then honours attachToParent.
    View root = inflater.inflate(R.layout.multi_code_result_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiCodeResultDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in declaration order and the first miss exits this block, so the error path
    // below only ever sees one ID even when several views are absent.
    missingId: {
      id = R.id.cl_detail;
      LinearLayout clDetail = ViewBindings.findChildViewById(rootView, id);
      if (clDetail == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rv_code_result;
      RecyclerView rvCodeResult = ViewBindings.findChildViewById(rootView, id);
      if (rvCodeResult == null) {
        break missingId;
      }

      id = R.id.tv_close_popup;
      TextView tvClosePopup = ViewBindings.findChildViewById(rootView, id);
      if (tvClosePopup == null) {
        break missingId;
      }

      id = R.id.tv_copy_failed;
      TextView tvCopyFailed = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyFailed == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_total_result;
      TextView tvTotalResult = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalResult == null) {
        break missingId;
      }

      // Reached only with all eight views non-null, which is what lets every public field be
      // marked NonNull.
      return new MultiCodeResultDialogBinding((LinearLayout) rootView, clDetail, llBottom, llTitle,
          rvCodeResult, tvClosePopup, tvCopyFailed, tvTitle, tvTotalResult);
    }
    // getResourceName gives the full name of the missing resource; for example, an absent
    // tv_copy_failed is reported by its package-qualified name rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
