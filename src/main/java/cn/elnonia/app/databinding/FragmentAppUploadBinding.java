/*
 * Gives a fragment typed access to a layout's checkbox, progress bar, RecyclerView, action
 * TextView and an included empty layout. inflate builds the view tree and hands it to bind. bind
 * looks up each required child in a fixed order and either returns a binding holding all of them
 * or throws an exception naming the first one absent.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of fragment_app_upload. Once bind returns, every non-null field holds its view.
 */
public final class FragmentAppUploadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox autoInstallApp;

  @NonNull
  public final ItemUploadEmpty2Binding emptyLayout;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView rvCvmUploadApp;

  @NonNull
  public final TextView tvCvmAppUploadAction;

  private FragmentAppUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox autoInstallApp, @NonNull ItemUploadEmpty2Binding emptyLayout,
      @NonNull ProgressBar progressbar, @NonNull RecyclerView rvCvmUploadApp,
      @NonNull TextView tvCvmAppUploadAction) {
    this.rootView = rootView;
    this.autoInstallApp = autoInstallApp;
    this.emptyLayout = emptyLayout;
    this.progressbar = progressbar;
    this.rvCvmUploadApp = rvCvmUploadApp;
    this.tvCvmAppUploadAction = tvCvmAppUploadAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params, and attaching
    // is done by hand below. With attachToParent true and a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_app_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppUploadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.auto_install_app;
      // findChildViewById takes its type from the assignment. A view with this id but another
      // class throws ClassCastException instead of reaching the null check.
      CheckBox autoInstallApp = ViewBindings.findChildViewById(rootView, id);
      if (autoInstallApp == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // The included layout's root is wrapped in its own binding class, so emptyLayout exposes
      // that binding rather than a plain View.
      ItemUploadEmpty2Binding binding_emptyLayout = ItemUploadEmpty2Binding.bind(emptyLayout);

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

      id = R.id.tv_cvm_app_upload_action;
      TextView tvCvmAppUploadAction = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmAppUploadAction == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException only after every child was found.
      return new FragmentAppUploadBinding((ConstraintLayout) rootView, autoInstallApp,
          binding_emptyLayout, progressbar, rvCvmUploadApp, tvCvmAppUploadAction);
    }
    // id still holds the last lookup attempted. For example, if rv_cvm_upload_app alone is absent,
    // the message ends with that id's full resource name, in the package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
