/*
 * Provides typed access to a layout with a RecyclerView, a custom Toolbar and two filter
 * TextViews. bind resolves them in the order data_list, toolbar, date filter, type filter. It
 * stops at the first absent view with a NullPointerException that names it. inflate and its
 * one-argument overload pass it a freshly inflated tree.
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

import com.galtator.pro.view.Toolbar;

/**
 * Typed references to the views of fragment_cloud_history_data. Once bind returns, every non-null field holds its view.
 */
public final class FragmentCloudHistoryDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView dataList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvVbeanHistoryDateFilter;

  @NonNull
  public final TextView tvVbeanHistoryTypeFilter;

  private FragmentCloudHistoryDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView dataList, @NonNull Toolbar toolbar,
      @NonNull TextView tvVbeanHistoryDateFilter, @NonNull TextView tvVbeanHistoryTypeFilter) {
    this.rootView = rootView;
    this.dataList = dataList;
    this.toolbar = toolbar;
    this.tvVbeanHistoryDateFilter = tvVbeanHistoryDateFilter;
    this.tvVbeanHistoryTypeFilter = tvVbeanHistoryTypeFilter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudHistoryDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloudHistoryDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets parent's LayoutParams be generated for root. The
    // manual addView keeps attaching separate from binding.
    View root = inflater.inflate(R.layout.fragment_cloud_history_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudHistoryDataBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.data_list;
      RecyclerView dataList = ViewBindings.findChildViewById(rootView, id);
      if (dataList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is the imported custom Toolbar, not the AppCompat widget. A view of a different class
      // under this id makes the assignment throw ClassCastException.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_vbean_history_date_filter;
      TextView tvVbeanHistoryDateFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanHistoryDateFilter == null) {
        break missingId;
      }

      id = R.id.tv_vbean_history_type_filter;
      // The date filter is checked before the type filter, so if both are missing only
      // tv_vbean_history_date_filter is reported.
      TextView tvVbeanHistoryTypeFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanHistoryTypeFilter == null) {
        break missingId;
      }

      // Constructor arguments follow the lookup order, and the root is cast to ConstraintLayout
      // without a check.
      return new FragmentCloudHistoryDataBinding((ConstraintLayout) rootView, dataList, toolbar,
          tvVbeanHistoryDateFilter, tvVbeanHistoryTypeFilter);
    }
    // getResourceName throws Resources.NotFoundException if these resources do not know id, and
    // that exception replaces the intended message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
