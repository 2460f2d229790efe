/*
 * Binds the shared title bar layout: a back touch area with its icon, a title text, a right-side
 * text, and the root itself exposed again as titleBar. inflate creates the root, and bind fetches
 * four children by id, failing with a NullPointerException that names the first missing id.
 * ActivityPayBinding reaches this bind through its appbar view, so that view must also be a
 * ConstraintLayout.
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

import cn.elnonia.app.R;

/**
 * Typed references to the views of common_title_layout. Once bind returns, every non-null field holds its view.
 */
public final class CommonTitleLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout backTouch;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final TextView rightText;

  /**
   * This is the same object as rootView and getRoot(), not a separate child.
   */
  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView titleText;

  private CommonTitleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout backTouch, @NonNull ImageView iconBackIcon, @NonNull TextView rightText,
      @NonNull ConstraintLayout titleBar, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backTouch = backTouch;
    this.iconBackIcon = iconBackIcon;
    this.rightText = rightText;
    this.titleBar = titleBar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; addView attaches it only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.common_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonTitleLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.back_touch;
      // Lookups skip rootView itself, so an id placed on the root would not be found and would be
      // reported missing.
      FrameLayout backTouch = ViewBindings.findChildViewById(rootView, id);
      if (backTouch == null) {
        break missingId;
      }

      id = R.id.icon_back_icon;
      ImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // No lookup happens here, so id still holds right_text's value. The next lookup overwrites
      // it, so a missing title_text is still reported as title_text.
      ConstraintLayout titleBar = (ConstraintLayout) rootView;

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new CommonTitleLayoutBinding((ConstraintLayout) rootView, backTouch, iconBackIcon,
          rightText, titleBar, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
