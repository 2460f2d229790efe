/*
 * Inflates or wraps item_home_cvm_penetrate and exposes its loading overlay, three FrameLayout
 * buttons, two Lottie animations, a NavView, a renderer FrameLayout and a status text as typed
 * fields. bind takes clItemHomeCvmRoot from the root itself rather than from a lookup, then finds
 * the other nine children in declaration order. It throws on the first missing id, so a returned
 * binding always has every field set.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;
import cn.elnonia.app.widget.NavView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Typed references to the views of item_home_cvm_penetrate. Once bind returns, every non-null field holds its view.
 */
public final class ItemHomeCvmPenetrateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root into both.
   */
  @NonNull
  public final ConstraintLayout clItemHomeCvmRoot;

  @NonNull
  public final ConstraintLayout clLoading;

  @NonNull
  public final FrameLayout flBack;

  @NonNull
  public final FrameLayout flHome;

  @NonNull
  public final FrameLayout flTask;

  @NonNull
  public final LottieAnimationView lottieBackUpView;

  @NonNull
  public final LottieAnimationView lottieRecoverView;

  @NonNull
  public final NavView navView;

  /**
   * Bound like the other children: it must be a FrameLayout with the renderer_container id
   * somewhere under the root.
   */
  @NonNull
  public final FrameLayout rendererContainer;

  @NonNull
  public final TextView tvItemHomeCvmTaskStatus;

  private ItemHomeCvmPenetrateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clItemHomeCvmRoot, @NonNull ConstraintLayout clLoading,
      @NonNull FrameLayout flBack, @NonNull FrameLayout flHome, @NonNull FrameLayout flTask,
      @NonNull LottieAnimationView lottieBackUpView, @NonNull LottieAnimationView lottieRecoverView,
      @NonNull NavView navView, @NonNull FrameLayout rendererContainer,
      @NonNull TextView tvItemHomeCvmTaskStatus) {
    this.rootView = rootView;
    this.clItemHomeCvmRoot = clItemHomeCvmRoot;
    this.clLoading = clLoading;
    this.flBack = flBack;
    this.flHome = flHome;
    this.flTask = flTask;
    this.lottieBackUpView = lottieBackUpView;
    this.lottieRecoverView = lottieRecoverView;
    this.navView = navView;
    this.rendererContainer = rendererContainer;
    this.tvItemHomeCvmTaskStatus = tvItemHomeCvmTaskStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeCvmPenetrateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeCvmPenetrateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params; attaching below needs a non-null parent.
    View root = inflater.inflate(R.layout.item_home_cvm_penetrate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeCvmPenetrateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Casting first means a root that is not a ConstraintLayout throws ClassCastException before
      // any child is looked up, not after as in the other bindings.
      ConstraintLayout clItemHomeCvmRoot = (ConstraintLayout) rootView;

      // The first assignment to id comes before any break, so id is always set when the code after
      // the block reads it.
      id = R.id.cl_loading;
      ConstraintLayout clLoading = ViewBindings.findChildViewById(rootView, id);
      if (clLoading == null) {
        break missingId;
      }

      id = R.id.fl_back;
      FrameLayout flBack = ViewBindings.findChildViewById(rootView, id);
      if (flBack == null) {
        break missingId;
      }

      id = R.id.fl_home;
      FrameLayout flHome = ViewBindings.findChildViewById(rootView, id);
      if (flHome == null) {
        break missingId;
      }

      id = R.id.fl_task;
      FrameLayout flTask = ViewBindings.findChildViewById(rootView, id);
      if (flTask == null) {
        break missingId;
      }

      id = R.id.lottie_back_up_view;
      // Both Lottie views must resolve to LottieAnimationView; a view of another type under either
      // id throws ClassCastException on assignment.
      LottieAnimationView lottieBackUpView = ViewBindings.findChildViewById(rootView, id);
      if (lottieBackUpView == null) {
        break missingId;
      }

      id = R.id.lottie_recover_view;
      LottieAnimationView lottieRecoverView = ViewBindings.findChildViewById(rootView, id);
      if (lottieRecoverView == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.renderer_container;
      FrameLayout rendererContainer = ViewBindings.findChildViewById(rootView, id);
      if (rendererContainer == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_task_status;
      TextView tvItemHomeCvmTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmTaskStatus == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as clItemHomeCvmRoot, so both fields
      // hold the same view.
      return new ItemHomeCvmPenetrateBinding((ConstraintLayout) rootView, clItemHomeCvmRoot,
          clLoading, flBack, flHome, flTask, lottieBackUpView, lottieRecoverView, navView,
          rendererContainer, tvItemHomeCvmTaskStatus);
    }
    // Only the first missing id in lookup order is reported. For example, if fl_home and nav_view
    // are both absent, the message names fl_home.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
