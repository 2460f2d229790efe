/*
 * Binds the fragment_file_upload layout, whose root is a ConstraintLayout, to four required
 * children: a HorizontalScrollView, a LinearLayout, a RecyclerView and a TextView. inflate creates
 * the tree and passes its root to bind. bind resolves each ID under that root and builds the
 * object only when all four are present; otherwise it throws a NullPointerException that names the
 * first missing ID.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class FragmentFileUploadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalScrollView hsvCvmUploadFile;

  @NonNull
  public final LinearLayout llCvmUploadFile;

  @NonNull
  public final RecyclerView rvCvmUploadFile;

  @NonNull
  public final TextView tvCvmFileUploadAction;

  /**
   * Stores views that bind has already resolved; instances exist only through bind.
   */
  private FragmentFileUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalScrollView hsvCvmUploadFile, @NonNull LinearLayout llCvmUploadFile,
      @NonNull RecyclerView rvCvmUploadFile, @NonNull TextView tvCvmFileUploadAction) {
    this.rootView = rootView;
    this.hsvCvmUploadFile = hsvCvmUploadFile;
    this.llCvmUploadFile = llCvmUploadFile;
    this.rvCvmUploadFile = rvCvmUploadFile;
    this.tvCvmFileUploadAction = tvCvmFileUploadAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and returns the inflated root; attaching is
    // done separately below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_file_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileUploadBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set, skipping the remaining
    // lookups and the construction.
    missingId: {
      id = R.id.hsv_cvm_upload_file;
      // findChildViewById looks only below rootView and returns null when the ID is absent; a view
      // of another type under this ID would throw ClassCastException on assignment.
      HorizontalScrollView hsvCvmUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (hsvCvmUploadFile == null) {
        break missingId;
      }

      id = R.id.ll_cvm_upload_file;
      LinearLayout llCvmUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (llCvmUploadFile == null) {
        break missingId;
      }

      id = R.id.rv_cvm_upload_file;
      RecyclerView rvCvmUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (rvCvmUploadFile == null) {
        break missingId;
      }

      id = R.id.tv_cvm_file_upload_action;
      TextView tvCvmFileUploadAction = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmFileUploadAction == null) {
        break missingId;
      }

      // Reached only when all four views exist; the cast assumes the root element is a
      // ConstraintLayout.
      return new FragmentFileUploadBinding((ConstraintLayout) rootView, hsvCvmUploadFile,
          llCvmUploadFile, rvCvmUploadFile, tvCvmFileUploadAction);
    }
    // The resource name makes the exception message identify the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
