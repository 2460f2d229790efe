/*
 * Binds the layout_activity_dialog layout to nine typed fields. The layout has a LinearLayout
 * root, and the fields are three ImageViews, three TextViews, a ConstraintLayout, an inner
 * LinearLayout and a NestedScrollView. Callers get an instance by inflating through either inflate
 * overload or by handing an existing root to bind. Every path ends in bind, which resolves each
 * view by id in a fixed order and throws a NullPointerException naming the first one it cannot
 * find. All fields are final, so the references never change after construction.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutActivityDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; every other field is a descendant of it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activityImg;

  @NonNull
  public final ImageView closeActivity;

  @NonNull
  public final ImageView closeNotice;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView deductionNotice;

  @NonNull
  public final ConstraintLayout noticeContainer;

  @NonNull
  public final LinearLayout operateContainer;

  @NonNull
  public final NestedScrollView sv;

  @NonNull
  public final TextView urlContent;

  /**
   * Only bind calls this, once every lookup has returned a view.
   */
  private LayoutActivityDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView activityImg, @NonNull ImageView closeActivity,
      @NonNull ImageView closeNotice, @NonNull TextView content, @NonNull TextView deductionNotice,
      @NonNull ConstraintLayout noticeContainer, @NonNull LinearLayout operateContainer,
      @NonNull NestedScrollView sv, @NonNull TextView urlContent) {
    this.rootView = rootView;
    this.activityImg = activityImg;
    this.closeActivity = closeActivity;
    this.closeNotice = closeNotice;
    this.content = content;
    this.deductionNotice = deductionNotice;
    this.noticeContainer = noticeContainer;
    this.operateContainer = operateContainer;
    this.sv = sv;
    this.urlContent = urlContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_width and layout_height are not turned into layout params,
   * and the root stays detached.
   */
  @NonNull
  public static LayoutActivityDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActivityDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root rather than parent, so bind
    // receives the view it casts to LinearLayout.
    View root = inflater.inflate(R.layout.layout_activity_dialog, parent, false);
    // Requires a non-null parent, since addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActivityDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, so when several views are missing the exception names the
    // earliest in that order. A root that is not a ViewGroup makes the first lookup, activity_img,
    // return null.
    missingId: {
      id = R.id.activity_img;
      ImageView activityImg = ViewBindings.findChildViewById(rootView, id);
      if (activityImg == null) {
        break missingId;
      }

      id = R.id.close_activity;
      ImageView closeActivity = ViewBindings.findChildViewById(rootView, id);
      if (closeActivity == null) {
        break missingId;
      }

      id = R.id.close_notice;
      ImageView closeNotice = ViewBindings.findChildViewById(rootView, id);
      if (closeNotice == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.deduction_notice;
      TextView deductionNotice = ViewBindings.findChildViewById(rootView, id);
      if (deductionNotice == null) {
        break missingId;
      }

      id = R.id.notice_container;
      ConstraintLayout noticeContainer = ViewBindings.findChildViewById(rootView, id);
      if (noticeContainer == null) {
        break missingId;
      }

      id = R.id.operate_container;
      LinearLayout operateContainer = ViewBindings.findChildViewById(rootView, id);
      if (operateContainer == null) {
        break missingId;
      }

      id = R.id.sv;
      // The search covers all descendants, so sv may sit at any depth below the root, not only as
      // a direct child.
      NestedScrollView sv = ViewBindings.findChildViewById(rootView, id);
      if (sv == null) {
        break missingId;
      }

      id = R.id.url_content;
      TextView urlContent = ViewBindings.findChildViewById(rootView, id);
      if (urlContent == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a LinearLayout.
      return new LayoutActivityDialogBinding((LinearLayout) rootView, activityImg, closeActivity,
          closeNotice, content, deductionNotice, noticeContainer, operateContainer, sv, urlContent);
    }
    // id still holds the value from the failed lookup, so the message names that view, for example
    // "cn.elnonia.app:id/url_content".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
