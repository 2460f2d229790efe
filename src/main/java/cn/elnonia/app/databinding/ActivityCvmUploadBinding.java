/*
 * Binds the upload screen's layout to typed references. inflate expands the layout resource and
 * passes the root to bind, which finds eleven child views by id and hands them, with the root cast
 * to ConstraintLayout, to the private constructor. A caller can also inflate the tree itself and
 * call bind directly; both paths run the same lookups and fail the same way on a missing view.
 * Every field is final and set once, so the object carries only references and no other state.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

public final class ActivityCvmUploadBinding implements ViewBinding {
  /**
   * Holds the same object bind received, cast to ConstraintLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final FrameLayout flCvmUploadSelectedCount;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCvmUploadHistory;

  @NonNull
  public final ImageView ivCvmUploadSelectedClose;

  @NonNull
  public final TextView tvCvmUploadSelectedCount;

  @NonNull
  public final TextView tvCvmUploadTabApk;

  @NonNull
  public final TextView tvCvmUploadTabApp;

  @NonNull
  public final TextView tvCvmUploadTabFile;

  @NonNull
  public final TextView tvCvmUploadTabPic;

  @NonNull
  public final ViewPager2 vp2CvmUpload;

  /**
   * Private, so instances come only from bind, which has already rejected any null lookup; the
   * constructor stores its arguments without checking them.
   */
  private ActivityCvmUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clToolbar, @NonNull FrameLayout flCvmUploadSelectedCount,
      @NonNull ImageView ivBack, @NonNull ImageView ivCvmUploadHistory,
      @NonNull ImageView ivCvmUploadSelectedClose, @NonNull TextView tvCvmUploadSelectedCount,
      @NonNull TextView tvCvmUploadTabApk, @NonNull TextView tvCvmUploadTabApp,
      @NonNull TextView tvCvmUploadTabFile, @NonNull TextView tvCvmUploadTabPic,
      @NonNull ViewPager2 vp2CvmUpload) {
    this.rootView = rootView;
    this.clToolbar = clToolbar;
    this.flCvmUploadSelectedCount = flCvmUploadSelectedCount;
    this.ivBack = ivBack;
    this.ivCvmUploadHistory = ivCvmUploadHistory;
    this.ivCvmUploadSelectedClose = ivCvmUploadSelectedClose;
    this.tvCvmUploadSelectedCount = tvCvmUploadSelectedCount;
    this.tvCvmUploadTabApk = tvCvmUploadTabApk;
    this.tvCvmUploadTabApp = tvCvmUploadTabApp;
    this.tvCvmUploadTabFile = tvCvmUploadTabFile;
    this.tvCvmUploadTabPic = tvCvmUploadTabPic;
    this.vp2CvmUpload = vp2CvmUpload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCvmUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root is left detached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCvmUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is always the layout's own top view rather than the
    // parent, while a non-null parent still supplies layout params. The attach is done by hand
    // below, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_cvm_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the exception is thrown with root already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCvmUploadBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks out of this block past the return and falls to the throw, with id
    // still set to that view's id. Lookups run in field order and stop at the first null, so if
    // both iv_back and vp2_cvm_upload are absent only iv_back is reported.
    missingId: {
      id = R.id.cl_toolbar;
      // findChildViewById searches the children of rootView, not rootView itself. The result is
      // cast to the declared type, so a view of another class under this id throws
      // ClassCastException rather than yielding null.
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = R.id.fl_cvm_upload_selected_count;
      FrameLayout flCvmUploadSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (flCvmUploadSelectedCount == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_cvm_upload_history;
      ImageView ivCvmUploadHistory = ViewBindings.findChildViewById(rootView, id);
      if (ivCvmUploadHistory == null) {
        break missingId;
      }

      id = R.id.iv_cvm_upload_selected_close;
      ImageView ivCvmUploadSelectedClose = ViewBindings.findChildViewById(rootView, id);
      if (ivCvmUploadSelectedClose == null) {
        break missingId;
      }

      id = R.id.tv_cvm_upload_selected_count;
      TextView tvCvmUploadSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmUploadSelectedCount == null) {
        break missingId;
      }

      id = R.id.tv_cvm_upload_tab_apk;
      TextView tvCvmUploadTabApk = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmUploadTabApk == null) {
        break missingId;
      }

      id = R.id.tv_cvm_upload_tab_app;
      TextView tvCvmUploadTabApp = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmUploadTabApp == null) {
        break missingId;
      }

      id = R.id.tv_cvm_upload_tab_file;
      TextView tvCvmUploadTabFile = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmUploadTabFile == null) {
        break missingId;
      }

      id = R.id.tv_cvm_upload_tab_pic;
      TextView tvCvmUploadTabPic = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmUploadTabPic == null) {
        break missingId;
      }

      id = R.id.vp2_cvm_upload;
      ViewPager2 vp2CvmUpload = ViewBindings.findChildViewById(rootView, id);
      if (vp2CvmUpload == null) {
        break missingId;
      }

      // The root cast is unchecked: a top view that is not a ConstraintLayout throws
      // ClassCastException here, after all lookups have succeeded.
      return new ActivityCvmUploadBinding((ConstraintLayout) rootView, clToolbar,
          flCvmUploadSelectedCount, ivBack, ivCvmUploadHistory, ivCvmUploadSelectedClose,
          tvCvmUploadSelectedCount, tvCvmUploadTabApk, tvCvmUploadTabApp, tvCvmUploadTabFile,
          tvCvmUploadTabPic, vp2CvmUpload);
    }
    // Reached only by break. getResourceName gives the package-qualified name, so a missing
    // cl_toolbar yields a message ending in id/cl_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
