/*
 * Binds the toolbar_use_code layout. inflate builds the view tree and passes its root to bind,
 * which finds the back icon, right text and title text by id and keeps them with the root in final
 * fields. The root must be a ConstraintLayout and is also exposed as titleBar.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ToolbarUseCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as AppCompatImageView, so the icon_back_icon view must be that type or a subclass;
   * otherwise assigning the lookup result throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView iconBackIcon;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView titleText;

  private ToolbarUseCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView iconBackIcon, @NonNull TextView rightText,
      @NonNull ConstraintLayout titleBar, @NonNull TextView titleText) {
    this.rootView = rootView;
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
  public static ToolbarUseCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarUseCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params. When attachToParent is true the view is added by
    // addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.toolbar_use_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarUseCodeBinding bind(@NonNull View rootView) {
    int id;
    // On any missing child the block is left with id still set to that child's id, and the
    // exception text uses its resource name. For example, it ends in ":id/title_text" when
    // title_text is absent.
    missingId: {
      id = R.id.icon_back_icon;
      AppCompatImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      ConstraintLayout titleBar = (ConstraintLayout) rootView;

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ToolbarUseCodeBinding((ConstraintLayout) rootView, iconBackIcon, rightText,
          titleBar, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
