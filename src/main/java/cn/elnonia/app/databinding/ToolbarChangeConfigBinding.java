/*
 * Wraps the toolbar_change_config layout. The inflate overloads build the view tree and pass its
 * root to bind, which looks up each required child by id and stores it, with the root, in final
 * public fields. The root must be a ConstraintLayout, and titleBar is that same root object, not a
 * separate child. Callers use getRoot to place the toolbar and the fields to reach its views.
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

public final class ToolbarChangeConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout backTouch;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView titleText;

  private ToolbarChangeConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout backTouch, @NonNull ImageView iconBackIcon,
      @NonNull TextView rightText, @NonNull ConstraintLayout titleBar,
      @NonNull TextView titleText) {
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
  public static ToolbarChangeConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarChangeConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply layout params without attaching
    // the view. Attaching is done by hand below, so attachToParent true needs a non-null parent or
    // addView throws.
    View root = inflater.inflate(R.layout.toolbar_change_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarChangeConfigBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so after a break it names the first missing view.
    // For example, a layout lacking right_text gives a message like "Missing required view with
    // ID: pkg:id/right_text".
    missingId: {
      id = R.id.back_touch;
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

      // The root doubles as titleBar. This cast runs before title_text is checked, so a root that
      // is not a ConstraintLayout fails here with ClassCastException.
      ConstraintLayout titleBar = (ConstraintLayout) rootView;

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ToolbarChangeConfigBinding((ConstraintLayout) rootView, backTouch, iconBackIcon,
          rightText, titleBar, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
