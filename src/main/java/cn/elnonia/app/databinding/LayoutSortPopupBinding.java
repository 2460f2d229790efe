/*
 * Binds layout_sort_popup, a ConstraintLayout root holding seven text views. These are a default
 * entry plus ascending and descending entries for create time, name and remaining time. inflate
 * chains inflation and binding; bind performs seven lookups in field order and aborts at the first
 * absent id. No listeners or state are set here; the class only hands out view references for
 * other code to wire up.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of layout_sort_popup. Once bind returns, every non-null field holds its view.
 */
public final class LayoutSortPopupBinding implements ViewBinding {
  /**
   * Returned by getRoot; kept private so the root is reached only through the ViewBinding
   * interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvSortCreateTimeAsc;

  @NonNull
  public final TextView tvSortCreateTimeDesc;

  @NonNull
  public final TextView tvSortDefault;

  @NonNull
  public final TextView tvSortNameAsc;

  @NonNull
  public final TextView tvSortNameDesc;

  @NonNull
  public final TextView tvSortRemainingTimeAsc;

  @NonNull
  public final TextView tvSortRemainingTimeDesc;

  /**
   * The parameter order matches both the field order and the order in which bind looks the views
   * up.
   */
  private LayoutSortPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvSortCreateTimeAsc, @NonNull TextView tvSortCreateTimeDesc,
      @NonNull TextView tvSortDefault, @NonNull TextView tvSortNameAsc,
      @NonNull TextView tvSortNameDesc, @NonNull TextView tvSortRemainingTimeAsc,
      @NonNull TextView tvSortRemainingTimeDesc) {
    this.rootView = rootView;
    this.tvSortCreateTimeAsc = tvSortCreateTimeAsc;
    this.tvSortCreateTimeDesc = tvSortCreateTimeDesc;
    this.tvSortDefault = tvSortDefault;
    this.tvSortNameAsc = tvSortNameAsc;
    this.tvSortNameDesc = tvSortNameDesc;
    this.tvSortRemainingTimeAsc = tvSortRemainingTimeAsc;
    this.tvSortRemainingTimeDesc = tvSortRemainingTimeDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSortPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated popup unattached and without layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSortPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that root is the layout root. A true attachToParent then calls addView
    // on parent, which must be non-null.
    View root = inflater.inflate(R.layout.layout_sort_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSortPopupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // id is overwritten before each lookup, so at any break it names the view that was just
      // searched for.
      id = R.id.tv_sort_create_time_asc;
      TextView tvSortCreateTimeAsc = ViewBindings.findChildViewById(rootView, id);
      if (tvSortCreateTimeAsc == null) {
        break missingId;
      }

      id = R.id.tv_sort_create_time_desc;
      TextView tvSortCreateTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSortCreateTimeDesc == null) {
        break missingId;
      }

      id = R.id.tv_sort_default;
      TextView tvSortDefault = ViewBindings.findChildViewById(rootView, id);
      if (tvSortDefault == null) {
        break missingId;
      }

      id = R.id.tv_sort_name_asc;
      TextView tvSortNameAsc = ViewBindings.findChildViewById(rootView, id);
      if (tvSortNameAsc == null) {
        break missingId;
      }

      id = R.id.tv_sort_name_desc;
      TextView tvSortNameDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSortNameDesc == null) {
        break missingId;
      }

      id = R.id.tv_sort_remaining_time_asc;
      TextView tvSortRemainingTimeAsc = ViewBindings.findChildViewById(rootView, id);
      if (tvSortRemainingTimeAsc == null) {
        break missingId;
      }

      id = R.id.tv_sort_remaining_time_desc;
      TextView tvSortRemainingTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSortRemainingTimeDesc == null) {
        break missingId;
      }

      // All seven views are non-null here; the cast requires the inflated root to be a
      // ConstraintLayout.
      return new LayoutSortPopupBinding((ConstraintLayout) rootView, tvSortCreateTimeAsc,
          tvSortCreateTimeDesc, tvSortDefault, tvSortNameAsc, tvSortNameDesc,
          tvSortRemainingTimeAsc, tvSortRemainingTimeDesc);
    }
    // Example: if every view is present except tv_sort_name_desc, the first four lookups succeed,
    // the fifth breaks, and the message names tv_sort_name_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
