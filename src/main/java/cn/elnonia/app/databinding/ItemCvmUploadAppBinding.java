/*
 * Inflates item_cvm_upload_app and finds its icon, select and name views, returning them with the
 * ConstraintLayout root. inflate builds the view tree and hands its root to bind. bind looks up
 * each child in turn and builds the binding only when all three exist; otherwise it throws, naming
 * the first missing one.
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

/**
 * Typed references to the views of item_cvm_upload_app. Once bind returns, every non-null field holds its view.
 */
public final class ItemCvmUploadAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCvmUploadAppIcon;

  @NonNull
  public final ImageView ivCvmUploadAppSelect;

  @NonNull
  public final TextView tvCvmUploadAppName;

  private ItemCvmUploadAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCvmUploadAppIcon, @NonNull ImageView ivCvmUploadAppSelect,
      @NonNull TextView tvCvmUploadAppName) {
    this.rootView = rootView;
    this.ivCvmUploadAppIcon = ivCvmUploadAppIcon;
    this.ivCvmUploadAppSelect = ivCvmUploadAppSelect;
    this.tvCvmUploadAppName = tvCvmUploadAppName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCvmUploadAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCvmUploadAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root its layout params, while false makes inflate return the
    // new root rather than the parent, so bind gets the right view; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.item_cvm_upload_app, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCvmUploadAppBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_cvm_upload_app_icon;
      ImageView ivCvmUploadAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCvmUploadAppIcon == null) {
        // Leaving the block skips the constructor and carries id, still naming this view, to the
        // error below.
        break missingId;
      }

      id = R.id.iv_cvm_upload_app_select;
      ImageView ivCvmUploadAppSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivCvmUploadAppSelect == null) {
        break missingId;
      }

      id = R.id.tv_cvm_upload_app_name;
      TextView tvCvmUploadAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmUploadAppName == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ItemCvmUploadAppBinding((ConstraintLayout) rootView, ivCvmUploadAppIcon,
          ivCvmUploadAppSelect, tvCvmUploadAppName);
    }
    // For example, if only tv_cvm_upload_app_name is absent, the first two lookups pass, id holds
    // that id, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
