/*
 * Wraps the inflated popup_good_label_style_1 layout, exposing its root ConstraintLayout and one
 * RecyclerView. inflate passes the root to bind, which builds the binding only if the RecyclerView
 * is found and otherwise throws with the missing id's name.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of popup_good_label_style_1. Once bind returns, every non-null field holds its view.
 */
public final class PopupGoodLabelStyle1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the androidx RecyclerView, so the view with this id in the layout must be that class
   * or a subclass.
   */
  @NonNull
  public final RecyclerView rvParameter;

  private PopupGoodLabelStyle1Binding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvParameter) {
    this.rootView = rootView;
    this.rvParameter = rvParameter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGoodLabelStyle1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGoodLabelStyle1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root; attaching afterwards with attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_good_label_style_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGoodLabelStyle1Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The only required child, so a failure message below always names rvParameter.
      id = R.id.rvParameter;
      RecyclerView rvParameter = ViewBindings.findChildViewById(rootView, id);
      if (rvParameter == null) {
        break missingId;
      }

      // Casting requires the root given to bind to be a ConstraintLayout.
      return new PopupGoodLabelStyle1Binding((ConstraintLayout) rootView, rvParameter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
