/*
 * Builds a typed holder for the activity_login_history layout: inflate loads the layout and hands
 * its root to bind, which finds the appbar and rv_history views and returns a binding that holds
 * them. bind can also be called on its own for a root that is already inflated. A missing view
 * stops bind with a NullPointerException that names that view's id, so a binding instance exists
 * only when every lookup succeeded.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of activity_login_history. Once bind returns, every non-null field holds its view.
 */
public final class ActivityLoginHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTitleLayoutBinding appbar;

  @NonNull
  public final RecyclerView rvHistory;

  private ActivityLoginHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull RecyclerView rvHistory) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.rvHistory = rvHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root itself rather than the parent,
    // so bind always receives the root. Attaching is done by hand below, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.activity_login_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      return new ActivityLoginHistoryBinding((ConstraintLayout) rootView, binding_appbar,
          rvHistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
