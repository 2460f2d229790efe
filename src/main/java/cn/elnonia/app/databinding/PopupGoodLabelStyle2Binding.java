/*
 * Wraps the inflated popup_good_label_style_2 layout, exposing its root ConstraintLayout, an
 * ImageView and a RecyclerView. Both inflate overloads end in bind, which looks the two views up
 * in order and builds the binding only if both are found. If either is missing, it throws and
 * names the first missing id.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of popup_good_label_style_2. Once bind returns, every non-null field holds its view.
 */
public final class PopupGoodLabelStyle2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final RecyclerView rvParameter;

  private PopupGoodLabelStyle2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivImage, @NonNull RecyclerView rvParameter) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.rvParameter = rvParameter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGoodLabelStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGoodLabelStyle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the layout root and not the parent; attachToParent
    // true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.popup_good_label_style_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGoodLabelStyle2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Looked up first, so if both iv_image and rvParameter are missing, the exception names
      // iv_image.
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      // The found view must be a RecyclerView or a subclass, or the typed assignment throws
      // ClassCastException instead of reporting it as missing.
      id = R.id.rvParameter;
      RecyclerView rvParameter = ViewBindings.findChildViewById(rootView, id);
      if (rvParameter == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new PopupGoodLabelStyle2Binding((ConstraintLayout) rootView, ivImage, rvParameter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
