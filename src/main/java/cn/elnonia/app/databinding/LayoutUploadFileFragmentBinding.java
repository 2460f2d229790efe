/*
 * Binds layout_upload_file_fragment, a ConstraintLayout root with an image view, a RecyclerView
 * and two title text views. inflate creates the tree and passes it to bind. bind resolves
 * iv_batch, upload_complete_list, upload_complete_right_title and upload_complete_title in that
 * order, and stops at the first missing one with an exception naming it.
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

/**
 * Typed references to the views of layout_upload_file_fragment. Once bind returns, every non-null field holds its view.
 */
public final class LayoutUploadFileFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBatch;

  /**
   * Bound as a bare RecyclerView reference; this class sets nothing on it.
   */
  @NonNull
  public final RecyclerView uploadCompleteList;

  @NonNull
  public final TextView uploadCompleteRightTitle;

  @NonNull
  public final TextView uploadCompleteTitle;

  /**
   * Invoked only by bind, with the root and four non-null views.
   */
  private LayoutUploadFileFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBatch, @NonNull RecyclerView uploadCompleteList,
      @NonNull TextView uploadCompleteRightTitle, @NonNull TextView uploadCompleteTitle) {
    this.rootView = rootView;
    this.ivBatch = ivBatch;
    this.uploadCompleteList = uploadCompleteList;
    this.uploadCompleteRightTitle = uploadCompleteRightTitle;
    this.uploadCompleteTitle = uploadCompleteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUploadFileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUploadFileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps root as the inflated layout rather than the parent. Attaching, if
    // requested, happens next through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_upload_file_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUploadFileFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_batch;
      ImageView ivBatch = ViewBindings.findChildViewById(rootView, id);
      if (ivBatch == null) {
        break missingId;
      }

      id = R.id.upload_complete_list;
      // A view with this id that is not a RecyclerView fails the cast at this assignment instead
      // of yielding null.
      RecyclerView uploadCompleteList = ViewBindings.findChildViewById(rootView, id);
      if (uploadCompleteList == null) {
        break missingId;
      }

      id = R.id.upload_complete_right_title;
      TextView uploadCompleteRightTitle = ViewBindings.findChildViewById(rootView, id);
      if (uploadCompleteRightTitle == null) {
        break missingId;
      }

      id = R.id.upload_complete_title;
      TextView uploadCompleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (uploadCompleteTitle == null) {
        break missingId;
      }

      // Built only after all four lookups succeed; the cast throws if the layout root is not a
      // ConstraintLayout.
      return new LayoutUploadFileFragmentBinding((ConstraintLayout) rootView, ivBatch,
          uploadCompleteList, uploadCompleteRightTitle, uploadCompleteTitle);
    }
    // The failed id is converted to its resource name, so the message shows the layout's id name
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
