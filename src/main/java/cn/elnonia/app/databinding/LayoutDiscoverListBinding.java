/*
 * Wraps the list layout, whose root is a SmartRefreshLayout holding a RecyclerView, and gives
 * typed access to both. The inflate overloads build the view tree and hand it to bind. bind looks
 * up the list by ID and throws if it is absent, so a returned binding has both fields set.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class LayoutDiscoverListBinding implements ViewBinding {
  @NonNull
  private final SmartRefreshLayout rootView;

  @NonNull
  public final SmartRefreshLayout refreshDiscover;

  @NonNull
  public final RecyclerView rvDiscover;

  private LayoutDiscoverListBinding(@NonNull SmartRefreshLayout rootView,
      @NonNull SmartRefreshLayout refreshDiscover, @NonNull RecyclerView rvDiscover) {
    this.rootView = rootView;
    this.refreshDiscover = refreshDiscover;
    this.rvDiscover = rvDiscover;
  }

  @Override
  @NonNull
  public SmartRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent given, the layout_ attributes on the XML root have nothing to build layout
   * parameters from until the view is added to a container.
   */
  @NonNull
  public static LayoutDiscoverListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiscoverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so the parent only supplies layout parameters.
    // The view is added by hand afterwards, which means bind always receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.layout_discover_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiscoverListBinding bind(@NonNull View rootView) {
    // refreshDiscover is the root itself, not a child, so it and getRoot return the same object. A
    // root of any other type fails this cast with a ClassCastException.
    SmartRefreshLayout refreshDiscover = (SmartRefreshLayout) rootView;
    int id = R.id.rv_discover;
    RecyclerView rvDiscover = ViewBindings.findChildViewById(rootView, id);
    if (rvDiscover == null) {
      // The message carries the full resource name, for example "Missing required view with ID:
      // cn.elnonia.app:id/rv_discover".
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    return new LayoutDiscoverListBinding((SmartRefreshLayout) rootView, refreshDiscover, rvDiscover);
  }
}
