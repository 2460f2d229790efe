/*
 * Binds layout_refresh_loading, whose ConstraintLayout root holds a SmartRefreshLayout and a text
 * view. Inflating goes through bind, which finds iv_pull_refresh first and tv_pull_refresh second.
 * When both are absent, the error therefore names iv_pull_refresh.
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

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Typed references to the views of layout_refresh_loading. Once bind returns, every non-null field holds its view.
 */
public final class LayoutRefreshLoadingBinding implements ViewBinding {
  /**
   * Returned by getRoot as the view to show; the other two fields are found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SmartRefreshLayout ivPullRefresh;

  @NonNull
  public final TextView tvPullRefresh;

  private LayoutRefreshLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull SmartRefreshLayout ivPullRefresh, @NonNull TextView tvPullRefresh) {
    this.rootView = rootView;
    this.ivPullRefresh = ivPullRefresh;
    this.tvPullRefresh = tvPullRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRefreshLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout attributes have no parent to resolve against
    // and the result is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRefreshLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so root is the layout itself. Attaching is done by addView
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_refresh_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRefreshLoadingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_pull_refresh;
      SmartRefreshLayout ivPullRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivPullRefresh == null) {
        break missingId;
      }

      id = R.id.tv_pull_refresh;
      TextView tvPullRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvPullRefresh == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast throws ClassCastException for any root
      // that is not a ConstraintLayout.
      return new LayoutRefreshLoadingBinding((ConstraintLayout) rootView, ivPullRefresh,
          tvPullRefresh);
    }
    // Turns the numeric id left by the failed lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
