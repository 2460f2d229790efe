/*
 * Inflates item_cvm_upload_file and collects a nested ConstraintLayout, an icon, a select image
 * and a name text view, together with the root. inflate creates the tree without attaching it
 * through the inflater, optionally adds it to the parent, then calls bind. bind searches for the
 * four children in a fixed order and returns a binding only when every one is found. If any is
 * missing, it reports the first absent id by name and fails.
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
 * Typed references to the views of item_cvm_upload_file. Once bind returns, every non-null field holds its view.
 */
public final class ItemCvmUploadFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout inside the root, separate from rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clCvmUploadFile;

  @NonNull
  public final ImageView ivCvmUploadFileIcon;

  @NonNull
  public final ImageView ivCvmUploadFileSelect;

  @NonNull
  public final TextView tvCvmUploadFileName;

  private ItemCvmUploadFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCvmUploadFile, @NonNull ImageView ivCvmUploadFileIcon,
      @NonNull ImageView ivCvmUploadFileSelect, @NonNull TextView tvCvmUploadFileName) {
    this.rootView = rootView;
    this.clCvmUploadFile = clCvmUploadFile;
    this.ivCvmUploadFileIcon = ivCvmUploadFileIcon;
    this.ivCvmUploadFileSelect = ivCvmUploadFileSelect;
    this.tvCvmUploadFileName = tvCvmUploadFileName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCvmUploadFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCvmUploadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater returns the new root even when a parent is given, while the parent
    // still supplies layout params; bind needs that root, not the parent.
    View root = inflater.inflate(R.layout.item_cvm_upload_file, parent, false);
    // attachToParent true with a null parent would fail here, so callers pass a parent whenever
    // they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCvmUploadFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order, so when several views are absent the error names the earliest:
    // cl_cvm_upload_file before the icon, the select image and the name.
    missingId: {
      id = R.id.cl_cvm_upload_file;
      ConstraintLayout clCvmUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (clCvmUploadFile == null) {
        // Jumps past the return with id still set to the view just searched for.
        break missingId;
      }

      id = R.id.iv_cvm_upload_file_icon;
      ImageView ivCvmUploadFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCvmUploadFileIcon == null) {
        break missingId;
      }

      id = R.id.iv_cvm_upload_file_select;
      ImageView ivCvmUploadFileSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivCvmUploadFileSelect == null) {
        break missingId;
      }

      id = R.id.tv_cvm_upload_file_name;
      TextView tvCvmUploadFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmUploadFileName == null) {
        break missingId;
      }

      // Reached only if all four lookups found a view; the root must also be a ConstraintLayout
      // for this cast to succeed.
      return new ItemCvmUploadFileBinding((ConstraintLayout) rootView, clCvmUploadFile,
          ivCvmUploadFileIcon, ivCvmUploadFileSelect, tvCvmUploadFileName);
    }
    // Turns the failing id into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
