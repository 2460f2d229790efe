/*
 * Binds the floating ball layout: a ConstraintLayout root holding a FrameLayout container, an
 * image, a progress bar and a text view. bind looks up four children by ID in turn and stops at
 * the first one missing, throwing with its resource name. The root is exposed twice, through
 * getRoot and the public root field, and both hold the same object. inflate builds the view tree
 * and passes it to bind.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutFloatBallViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout clFloatBall;

  @NonNull
  public final ImageView floatBall;

  @NonNull
  public final ProgressBar pbRtt;

  /**
   * Same object as rootView, set from the cast in bind rather than found by ID.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView tvFloat;

  private LayoutFloatBallViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout clFloatBall, @NonNull ImageView floatBall, @NonNull ProgressBar pbRtt,
      @NonNull ConstraintLayout root, @NonNull AppCompatTextView tvFloat) {
    this.rootView = rootView;
    this.clFloatBall = clFloatBall;
    this.floatBall = floatBall;
    this.pbRtt = pbRtt;
    this.root = root;
    this.tvFloat = tvFloat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatBallViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatBallViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout root, not the parent. The
    // parent, when given, still shapes the layout parameters.
    View root = inflater.inflate(R.layout.layout_float_ball_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatBallViewBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the ID of the failed lookup survives the break.
    int id;
    missingId: {
      id = R.id.cl_float_ball;
      FrameLayout clFloatBall = ViewBindings.findChildViewById(rootView, id);
      if (clFloatBall == null) {
        break missingId;
      }

      id = R.id.float_ball;
      ImageView floatBall = ViewBindings.findChildViewById(rootView, id);
      if (floatBall == null) {
        break missingId;
      }

      id = R.id.pb_rtt;
      ProgressBar pbRtt = ViewBindings.findChildViewById(rootView, id);
      if (pbRtt == null) {
        break missingId;
      }

      // root is not searched for: it is the passed view cast to ConstraintLayout, so id is left
      // unchanged here. It cannot trigger the missing-view exception, though a different root type
      // raises ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_float;
      AppCompatTextView tvFloat = ViewBindings.findChildViewById(rootView, id);
      if (tvFloat == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. This second cast of rootView yields the same
      // object already held in root.
      return new LayoutFloatBallViewBinding((ConstraintLayout) rootView, clFloatBall, floatBall,
          pbRtt, root, tvFloat);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
