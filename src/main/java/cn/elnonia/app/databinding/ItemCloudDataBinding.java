/*
 * Binds the views of the item_cloud_data layout into a typed holder. Either inflate overload
 * inflates the layout and passes the new root to bind, and bind can also be called on a root the
 * caller already has. bind looks up five required children by ID in a fixed order and hands them,
 * with the root, to the private constructor. The fields are final and set only there, so a binding
 * keeps the view objects it was built with.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemCloudDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cloudDataModel;

  @NonNull
  public final TextView cloudDataName;

  @NonNull
  public final TextView cloudDataTime;

  @NonNull
  public final TextView cloudDataType;

  @NonNull
  public final ImageView moreOption;

  private ItemCloudDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cloudDataModel, @NonNull TextView cloudDataName,
      @NonNull TextView cloudDataTime, @NonNull TextView cloudDataType,
      @NonNull ImageView moreOption) {
    this.rootView = rootView;
    this.cloudDataModel = cloudDataModel;
    this.cloudDataName = cloudDataName;
    this.cloudDataTime = cloudDataTime;
    this.cloudDataType = cloudDataType;
    this.moreOption = moreOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCloudDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCloudDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so LayoutInflater returns the item's own root while still taking
    // layout params from parent. Passing true would return the parent itself, and bind would then
    // search the wrong view.
    View root = inflater.inflate(R.layout.item_cloud_data, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCloudDataBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out leaves it naming the first missing child. If
    // cloud_data_name is absent, the throw reports that ID rather than cloud_data_time or any
    // later one.
    missingId: {
      id = R.id.cloud_data_model;
      TextView cloudDataModel = ViewBindings.findChildViewById(rootView, id);
      if (cloudDataModel == null) {
        break missingId;
      }

      id = R.id.cloud_data_name;
      TextView cloudDataName = ViewBindings.findChildViewById(rootView, id);
      if (cloudDataName == null) {
        break missingId;
      }

      id = R.id.cloud_data_time;
      TextView cloudDataTime = ViewBindings.findChildViewById(rootView, id);
      if (cloudDataTime == null) {
        break missingId;
      }

      id = R.id.cloud_data_type;
      TextView cloudDataType = ViewBindings.findChildViewById(rootView, id);
      if (cloudDataType == null) {
        break missingId;
      }

      id = R.id.more_option;
      ImageView moreOption = ViewBindings.findChildViewById(rootView, id);
      if (moreOption == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ItemCloudDataBinding((ConstraintLayout) rootView, cloudDataModel, cloudDataName,
          cloudDataTime, cloudDataType, moreOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
