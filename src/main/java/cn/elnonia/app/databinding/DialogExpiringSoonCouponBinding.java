/*
 * Binds the views of the expiring coupon dialog layout to six typed child fields plus the root.
 * Inflation and binding follow the same path as the other bindings. The inflate overloads produce
 * a detached or added root, and bind resolves every id in order. Bind throws on the first one it
 * cannot find, so a returned instance has all fields set.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class DialogExpiringSoonCouponBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final AppCompatImageView ivIconLogo;

  @NonNull
  public final AppCompatImageView ivLight;

  @NonNull
  public final AppCompatTextView ivView;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reachable only from bind, which passes views it has already confirmed are non-null.
   */
  private DialogExpiringSoonCouponBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull AppCompatImageView ivIconLogo,
      @NonNull AppCompatImageView ivLight, @NonNull AppCompatTextView ivView,
      @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.ivIconLogo = ivIconLogo;
    this.ivLight = ivLight;
    this.ivView = ivView;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExpiringSoonCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExpiringSoonCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps inflate from returning the parent; the optional addView that follows
    // does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_expiring_soon_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExpiringSoonCouponBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits early on the first null lookup. Since id is assigned before each
    // search, the code after the block always knows which view was missing.
    missingId: {
      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.iv_icon_logo;
      AppCompatImageView ivIconLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivIconLogo == null) {
        break missingId;
      }

      id = R.id.iv_light;
      AppCompatImageView ivLight = ViewBindings.findChildViewById(rootView, id);
      if (ivLight == null) {
        break missingId;
      }

      // The view found under this id must be an AppCompatTextView, matching the field type; a
      // different class at that id would fail with ClassCastException.
      id = R.id.iv_view;
      AppCompatTextView ivView = ViewBindings.findChildViewById(rootView, id);
      if (ivView == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view from a layout with another root
      // type throws ClassCastException here.
      return new DialogExpiringSoonCouponBinding((ConstraintLayout) rootView, clContent, ivIconLogo,
          ivLight, ivView, tvContent, tvTitle);
    }
    // Reached only by a break from the block above, never after the successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
