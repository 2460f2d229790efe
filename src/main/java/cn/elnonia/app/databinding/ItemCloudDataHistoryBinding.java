/*
 * Binds the item_cloud_data_history layout's ConstraintLayout root and its eight required children
 * into a holder with final fields. The inflate overloads build the layout and delegate to bind,
 * which checks each child in declaration order and builds the binding only when all are present.
 * The first missing child ends the search and becomes the exception message. The tag area is a
 * FluidLayout from another package and is looked up the same way as the platform views.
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

import com.galtator.pro.view.FluidLayout;

public final class ItemCloudDataHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cloudDataModel;

  @NonNull
  public final TextView cloudDataName;

  @NonNull
  public final TextView cloudDataNumber;

  @NonNull
  public final TextView cloudDataStatus;

  @NonNull
  public final TextView cloudDataTime;

  @NonNull
  public final TextView cloudDataType;

  @NonNull
  public final ImageView moreOption;

  @NonNull
  public final FluidLayout tagLayout;

  private ItemCloudDataHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cloudDataModel, @NonNull TextView cloudDataName,
      @NonNull TextView cloudDataNumber, @NonNull TextView cloudDataStatus,
      @NonNull TextView cloudDataTime, @NonNull TextView cloudDataType,
      @NonNull ImageView moreOption, @NonNull FluidLayout tagLayout) {
    this.rootView = rootView;
    this.cloudDataModel = cloudDataModel;
    this.cloudDataName = cloudDataName;
    this.cloudDataNumber = cloudDataNumber;
    this.cloudDataStatus = cloudDataStatus;
    this.cloudDataTime = cloudDataTime;
    this.cloudDataType = cloudDataType;
    this.moreOption = moreOption;
    this.tagLayout = tagLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCloudDataHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCloudDataHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent while
    // returning the root itself rather than parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.item_cloud_data_history, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; with attachToParent true and parent null, this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCloudDataHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and falls through to the error
    // path. The String below can also be called missingId because labels and variables live in
    // separate namespaces.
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

      id = R.id.cloud_data_number;
      TextView cloudDataNumber = ViewBindings.findChildViewById(rootView, id);
      if (cloudDataNumber == null) {
        break missingId;
      }

      id = R.id.cloud_data_status;
      TextView cloudDataStatus = ViewBindings.findChildViewById(rootView, id);
      if (cloudDataStatus == null) {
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

      id = R.id.tag_layout;
      // findChildViewById is generic, so a view with this ID but another class fails with
      // ClassCastException at this assignment instead of breaking to the throw.
      FluidLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups pass; a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new ItemCloudDataHistoryBinding((ConstraintLayout) rootView, cloudDataModel,
          cloudDataName, cloudDataNumber, cloudDataStatus, cloudDataTime, cloudDataType,
          moreOption, tagLayout);
    }
    // getResourceName gives the "package:type/name" form, e.g. "cn.elnonia.app:id/tag_layout",
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
