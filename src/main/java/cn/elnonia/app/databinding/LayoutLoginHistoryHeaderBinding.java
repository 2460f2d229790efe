/*
 * Binds the layout_login_history_header layout to typed fields. inflate loads the XML and passes
 * the root to bind, which looks up each required child by id, wraps the common_empty_view child in
 * its own CommonEmptyViewBinding, and builds one instance with final fields. Lookups run in a
 * fixed order and stop at the first absent id, which is reported by resource name in a
 * NullPointerException. getRoot hands back the same view bind received, cast to ConstraintLayout.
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

public final class LayoutLoginHistoryHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding built from the common_empty_view child, so callers reach that subtree
   * through typed fields instead of the raw View found by id.
   */
  @NonNull
  public final CommonEmptyViewBinding commonEmptyView;

  @NonNull
  public final RecyclerView rvCurrent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleOffline;

  private LayoutLoginHistoryHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonEmptyViewBinding commonEmptyView, @NonNull RecyclerView rvCurrent,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleOffline) {
    this.rootView = rootView;
    this.commonEmptyView = commonEmptyView;
    this.rvCurrent = rvCurrent;
    this.tvTitle = tvTitle;
    this.tvTitleOffline = tvTitleOffline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginHistoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginHistoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params here.
    // Attaching is done by hand below, and asking for it with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_login_history_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginHistoryHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.common_empty_view;
      View commonEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (commonEmptyView == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before rv_current and the title
      // views are looked up.
      CommonEmptyViewBinding binding_commonEmptyView = CommonEmptyViewBinding.bind(commonEmptyView);

      id = R.id.rv_current;
      RecyclerView rvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (rvCurrent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_offline;
      TextView tvTitleOffline = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleOffline == null) {
        break missingId;
      }

      return new LayoutLoginHistoryHeaderBinding((ConstraintLayout) rootView,
          binding_commonEmptyView, rvCurrent, tvTitle, tvTitleOffline);
    }
    // id still holds the lookup that failed. For example, a missing rv_current leaves
    // R.id.rv_current here, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
