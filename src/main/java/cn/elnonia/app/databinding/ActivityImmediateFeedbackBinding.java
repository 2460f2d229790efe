/*
 * Gives typed access to the five required children of the activity_immediate_feedback layout, one
 * of which is wrapped in a nested ItemUploadEmpty2Binding. The inflate overloads create the tree
 * and pass its root to bind. bind either finds every child by id and builds the instance, or
 * throws a NullPointerException naming the first id it could not find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityImmediateFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the binding made from the empty_layout view, not the view itself.
   */
  @NonNull
  public final ItemUploadEmpty2Binding emptyLayout;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView rvCvmUploadApp;

  @NonNull
  public final AppCompatTextView tvCvmFileUploadAction;

  /**
   * Private, so it is reached only from bind once all five lookups have succeeded.
   */
  private ActivityImmediateFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemUploadEmpty2Binding emptyLayout, @NonNull AppCompatImageView ivBack,
      @NonNull ProgressBar progressbar, @NonNull RecyclerView rvCvmUploadApp,
      @NonNull AppCompatTextView tvCvmFileUploadAction) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.ivBack = ivBack;
    this.progressbar = progressbar;
    this.rvCvmUploadApp = rvCvmUploadApp;
    this.tvCvmFileUploadAction = tvCvmFileUploadAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImmediateFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImmediateFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params because attachToRoot is false. Attaching is
    // done by addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_immediate_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImmediateFeedbackBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Failed lookups break out of this block with id set to the failing id; the return inside is
    // the only way to skip the throw.
    missingId: {
      id = R.id.empty_layout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // The nested bind runs before ivBack is searched, so any exception it raises leaves before
      // the four later lookups.
      ItemUploadEmpty2Binding binding_emptyLayout = ItemUploadEmpty2Binding.bind(emptyLayout);

      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.rv_cvm_upload_app;
      RecyclerView rvCvmUploadApp = ViewBindings.findChildViewById(rootView, id);
      if (rvCvmUploadApp == null) {
        break missingId;
      }

      id = R.id.tv_cvm_file_upload_action;
      AppCompatTextView tvCvmFileUploadAction = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmFileUploadAction == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. For example, a missing progressbar breaks at
      // the third check, and rv_cvm_upload_app is never searched.
      return new ActivityImmediateFeedbackBinding((ConstraintLayout) rootView,
          binding_emptyLayout, ivBack, progressbar, rvCvmUploadApp, tvCvmFileUploadAction);
    }
    // id still holds the failed lookup here, and getResourceName turns it into the
    // package:id/entry name that the message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
