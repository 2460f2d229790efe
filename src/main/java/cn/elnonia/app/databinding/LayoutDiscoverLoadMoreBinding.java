/*
 * Binds the load-more footer layout, a FrameLayout root holding four state views for complete,
 * end, fail and loading. bind resolves each child by ID in a fixed order inside a labeled block.
 * The first lookup that comes back null breaks out to a single throw that names that ID, and a
 * binding is built only when all four are found. The inflate overloads create the tree and then
 * delegate to bind.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutDiscoverLoadMoreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout loadMoreCompleteView;

  @NonNull
  public final FrameLayout loadMoreEndView;

  @NonNull
  public final FrameLayout loadMoreFailView;

  @NonNull
  public final LinearLayout loadMoreLoadingView;

  private LayoutDiscoverLoadMoreBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadMoreCompleteView, @NonNull FrameLayout loadMoreEndView,
      @NonNull FrameLayout loadMoreFailView, @NonNull LinearLayout loadMoreLoadingView) {
    this.rootView = rootView;
    this.loadMoreCompleteView = loadMoreCompleteView;
    this.loadMoreEndView = loadMoreEndView;
    this.loadMoreFailView = loadMoreFailView;
    this.loadMoreLoadingView = loadMoreLoadingView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDiscoverLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiscoverLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout parameters can be built. Attaching is done separately
    // below, so bind gets the inflated root and not the parent.
    View root = inflater.inflate(R.layout.layout_discover_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiscoverLoadMoreBinding bind(@NonNull View rootView) {
    // Declared outside the block so that the throw after it can still read the ID of the lookup
    // that failed.
    int id;
    missingId: {
      // Each ID is stored in id before its lookup, so a break leaves id pointing at the missing
      // view. If several are missing, only the first in this order is reported.
      id = R.id.load_more_complete_view;
      FrameLayout loadMoreCompleteView = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreCompleteView == null) {
        break missingId;
      }

      id = R.id.load_more_end_view;
      FrameLayout loadMoreEndView = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreEndView == null) {
        break missingId;
      }

      id = R.id.load_more_fail_view;
      FrameLayout loadMoreFailView = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreFailView == null) {
        break missingId;
      }

      id = R.id.load_more_loading_view;
      LinearLayout loadMoreLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreLoadingView == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a FrameLayout raises
      // ClassCastException here, after all children were found.
      return new LayoutDiscoverLoadMoreBinding((FrameLayout) rootView, loadMoreCompleteView,
          loadMoreEndView, loadMoreFailView, loadMoreLoadingView);
    }
    // Reached only through a break, because the block ends in a return.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
