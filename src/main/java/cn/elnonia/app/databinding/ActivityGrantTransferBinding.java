/*
 * Gives typed access to the views of the activity_grant_transfer layout: an ImageView, a
 * LinearLayout, three TextViews, a plain View and a ViewPager2 under a ConstraintLayout root.
 * Callers either use inflate, which creates the layout and passes its root to bind, or call bind
 * directly on an existing tree. bind looks up seven IDs in order and stops at the first missing
 * one, throwing NullPointerException with that ID's resource name. Otherwise it builds the binding
 * through the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

/**
 * activity_grant_transfer 布局的视图绑定类。
 */
public final class ActivityGrantTransferBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  /**
   * Bound as a plain View, so a widget of any class with this ID passes the lookup.
   */
  @NonNull
  public final View rightPlaceholder;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final TextView tvTabGrant;

  @NonNull
  public final TextView tvTabTransfer;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as ViewPager2, so a view with this ID of another class fails with ClassCastException at
   * the lookup in bind.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private ActivityGrantTransferBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBack, @NonNull View rightPlaceholder,
      @NonNull LinearLayout tabContainer, @NonNull TextView tvTabGrant,
      @NonNull TextView tvTabTransfer, @NonNull TextView tvTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rightPlaceholder = rightPlaceholder;
    this.tabContainer = tabContainer;
    this.tvTabGrant = tvTabGrant;
    this.tvTabTransfer = tvTabTransfer;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
   */
  @NonNull
  public static ActivityGrantTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGrantTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root that bind requires. Attachment,
    // when requested, is the separate addView call and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_grant_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGrantTransferBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID that was not found.
    int id;
    // The seven lookups run in a fixed order. The first null result breaks out with id naming that
    // view, and the remaining lookups are skipped.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.right_placeholder;
      View rightPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (rightPlaceholder == null) {
        break missingId;
      }

      id = R.id.tab_container;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tv_tab_grant;
      TextView tvTabGrant = ViewBindings.findChildViewById(rootView, id);
      if (tvTabGrant == null) {
        break missingId;
      }

      id = R.id.tv_tab_transfer;
      TextView tvTabTransfer = ViewBindings.findChildViewById(rootView, id);
      if (tvTabTransfer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // view_pager is checked last, so if it alone is missing, six lookups succeed before the
      // break and the message names view_pager.
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityGrantTransferBinding((ConstraintLayout) rootView, ivBack, rightPlaceholder,
          tabContainer, tvTabGrant, tvTabTransfer, tvTitle, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
