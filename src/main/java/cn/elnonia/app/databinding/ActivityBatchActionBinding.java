/*
 * Binds the views of the activity_batch_action layout to typed fields. Either inflate overload
 * creates the tree and hands its root to bind. bind looks up eighteen required views by id and
 * exits at the first one missing with a NullPointerException that names it; otherwise it passes
 * every reference to the private constructor. The object keeps these references unchanged, and
 * getRoot returns the top-level ConstraintLayout.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * 批量操作 Activity Binding 类
 */
public final class ActivityBatchActionBinding implements ViewBinding {
  /**
   * Layout root kept private and returned by getRoot. The public fields are the views found
   * beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomLayout;

  /**
   * Typed as AppCompatImageView, so the view under cb_choose_all must be that class or a subclass,
   * or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView cbChooseAll;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final ImageView ivSearchClear;

  @NonNull
  public final LinearLayout listCard;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RecyclerView rvApps;

  /**
   * Declared as a plain View, so bind accepts any view class under status_bar_spacer.
   */
  @NonNull
  public final View statusBarSpacer;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvInstalled;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPackage;

  @NonNull
  public final TextView tvSure;

  /**
   * Requires the view under tv_tip to be an AppCompatTextView or a subclass, because the lookup
   * result is cast to this type in bind.
   */
  @NonNull
  public final AppCompatTextView tvTip;

  private ActivityBatchActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomLayout, @NonNull AppCompatImageView cbChooseAll,
      @NonNull LinearLayout contentLayout, @NonNull AppCompatEditText etSearch,
      @NonNull ImageView iconBackIcon, @NonNull ImageView ivSearchClear,
      @NonNull LinearLayout listCard, @NonNull LinearLayout llTitle, @NonNull RecyclerView rvApps,
      @NonNull View statusBarSpacer, @NonNull LinearLayout titleContainer,
      @NonNull TextView titleText, @NonNull TextView tvCount, @NonNull TextView tvInstalled,
      @NonNull TextView tvName, @NonNull TextView tvPackage, @NonNull TextView tvSure,
      @NonNull AppCompatTextView tvTip) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.cbChooseAll = cbChooseAll;
    this.contentLayout = contentLayout;
    this.etSearch = etSearch;
    this.iconBackIcon = iconBackIcon;
    this.ivSearchClear = ivSearchClear;
    this.listCard = listCard;
    this.llTitle = llTitle;
    this.rvApps = rvApps;
    this.statusBarSpacer = statusBarSpacer;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
    this.tvCount = tvCount;
    this.tvInstalled = tvInstalled;
    this.tvName = tvName;
    this.tvPackage = tvPackage;
    this.tvSure = tvSure;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root element's layout parameters are not applied to any container until
   * the caller attaches the view.
   */
  @NonNull
  public static ActivityBatchActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatchActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent lets the inflater create matching layout parameters. Passing false makes
    // inflate return the layout root itself, which bind needs, instead of the parent.
    View root = inflater.inflate(R.layout.activity_batch_action, parent, false);
    // The caller must pass a non-null parent when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBatchActionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Ids are checked in alphabetical order, and id is assigned before each search, so whichever
    // check breaks leaves id naming that view.
    missingId: {
      id = R.id.bottom_layout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cb_choose_all;
      AppCompatImageView cbChooseAll = ViewBindings.findChildViewById(rootView, id);
      if (cbChooseAll == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.icon_back_icon;
      ImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.list_card;
      LinearLayout listCard = ViewBindings.findChildViewById(rootView, id);
      if (listCard == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rv_apps;
      RecyclerView rvApps = ViewBindings.findChildViewById(rootView, id);
      if (rvApps == null) {
        break missingId;
      }

      id = R.id.status_bar_spacer;
      // Assigned to View, so this check can fail only when the view is absent, never because of
      // its type.
      View statusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpacer == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_installed;
      TextView tvInstalled = ViewBindings.findChildViewById(rootView, id);
      if (tvInstalled == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_package;
      TextView tvPackage = ViewBindings.findChildViewById(rootView, id);
      if (tvPackage == null) {
        break missingId;
      }

      id = R.id.tv_sure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      AppCompatTextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Runs only when every lookup succeeded. The cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityBatchActionBinding((ConstraintLayout) rootView, bottomLayout, cbChooseAll,
          contentLayout, etSearch, iconBackIcon, ivSearchClear, listCard, llTitle, rvApps,
          statusBarSpacer, titleContainer, titleText, tvCount, tvInstalled, tvName, tvPackage,
          tvSure, tvTip);
    }
    // Example: if rv_apps is absent, the eight ids before it resolve, id keeps R.id.rv_apps, and
    // the exception text ends with a name of the form package:id/rv_apps.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
