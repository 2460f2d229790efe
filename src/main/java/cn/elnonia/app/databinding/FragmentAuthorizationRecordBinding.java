/*
 * Binds a layout holding a SmartRefreshLayout and a RecyclerView for a fragment. bind checks both
 * children in order, the refresh layout first, and either builds the binding or throws an
 * exception naming the missing view. Both inflate overloads end in bind.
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

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Typed references to the views of fragment_authorization_record. Once bind returns, every non-null field holds its view.
 */
public final class FragmentAuthorizationRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvRecord;

  private FragmentAuthorizationRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView rvRecord) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.rvRecord = rvRecord;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthorizationRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthorizationRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. addView attaches the root afterwards when asked,
    // and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_authorization_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthorizationRecordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.refresh_layout;
      // The search runs over the descendants of rootView but not rootView itself, so a view nested
      // in inner containers is still found.
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rv_record;
      RecyclerView rvRecord = ViewBindings.findChildViewById(rootView, id);
      if (rvRecord == null) {
        break missingId;
      }

      return new FragmentAuthorizationRecordBinding((ConstraintLayout) rootView, refreshLayout,
          rvRecord);
    }
    // If only rv_record is missing, id was last set to R.id.rv_record, so the exception names that
    // id even though refresh_layout was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
