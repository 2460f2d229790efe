/*
 * Binds the activity_order_manage layout's seven named views, among them a Material TabLayout, a
 * SmartRefreshLayout and a RecyclerView. inflate loads the tree and passes the root to bind. bind
 * resolves each id in a fixed order and builds the binding through the private constructor only
 * after every lookup returned a view. A missing id raises a NullPointerException with that id's
 * resource name, so callers never receive a binding with an unset field.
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

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Typed references to the views of activity_order_manage. Once bind returns, every non-null field holds its view.
 */
public final class ActivityOrderManageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  /**
   * Stored as a plain View, so any view type found under layout_filter is accepted.
   */
  @NonNull
  public final View layoutFilter;

  @NonNull
  public final RecyclerView rvOrderManage;

  @NonNull
  public final SmartRefreshLayout srlOrderManage;

  /**
   * The Material TabLayout class. A view of another class under tab_order_type fails with a
   * ClassCastException in bind.
   */
  @NonNull
  public final TabLayout tabOrderType;

  @NonNull
  public final TextView tvTimeFilter;

  @NonNull
  public final TextView tvTitle;

  private ActivityOrderManageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull View layoutFilter, @NonNull RecyclerView rvOrderManage,
      @NonNull SmartRefreshLayout srlOrderManage, @NonNull TabLayout tabOrderType,
      @NonNull TextView tvTimeFilter, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.layoutFilter = layoutFilter;
    this.rvOrderManage = rvOrderManage;
    this.srlOrderManage = srlOrderManage;
    this.tabOrderType = tabOrderType;
    this.tvTimeFilter = tvTimeFilter;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation makes the returned view the layout root that bind searches.
    // With attachToParent true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.activity_order_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderManageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookup order is ivBack, layout_filter, rv_order_manage, srl_order_manage, tab_order_type,
    // tv_time_filter, tvTitle. For example, if only tvTitle is absent, six lookups pass and the
    // error names tvTitle.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_filter;
      View layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.rv_order_manage;
      RecyclerView rvOrderManage = ViewBindings.findChildViewById(rootView, id);
      if (rvOrderManage == null) {
        break missingId;
      }

      id = R.id.srl_order_manage;
      SmartRefreshLayout srlOrderManage = ViewBindings.findChildViewById(rootView, id);
      if (srlOrderManage == null) {
        break missingId;
      }

      id = R.id.tab_order_type;
      TabLayout tabOrderType = ViewBindings.findChildViewById(rootView, id);
      if (tabOrderType == null) {
        break missingId;
      }

      id = R.id.tv_time_filter;
      TextView tvTimeFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeFilter == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root view is cast to ConstraintLayout for getRoot. Any other root type throws a
      // ClassCastException here, after all lookups have passed.
      return new ActivityOrderManageBinding((ConstraintLayout) rootView, ivBack, layoutFilter,
          rvOrderManage, srlOrderManage, tabOrderType, tvTimeFilter, tvTitle);
    }
    // id still holds the missing view's id from the block above. getResourceName gives its full
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
