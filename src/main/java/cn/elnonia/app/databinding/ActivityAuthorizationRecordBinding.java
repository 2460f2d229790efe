/*
 * Binds the views of the activity_authorization_record layout to typed fields, so callers reach
 * them without their own id lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up sixteen required views by id, stops at the first one that is
 * missing, and otherwise passes them all to the private constructor. The resulting object holds
 * only final references, and the top-level ConstraintLayout is reached through getRoot.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

/**
 * 授权记录 Activity Binding 类
 */
public final class ActivityAuthorizationRecordBinding implements ViewBinding {
  /**
   * The inflated layout root. It stays private and is handed out only through getRoot, while the
   * child views below are public fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrierBelowHeaderSearch;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final AppCompatEditText edSearch;

  @NonNull
  public final ConstraintLayout flSearchContainer;

  @NonNull
  public final ConstraintLayout headerBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivSearchClear;

  @NonNull
  public final ImageView ivSearchIcon;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final TextView tvTabFirst;

  @NonNull
  public final TextView tvTabSecond;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityAuthorizationRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierBelowHeaderSearch, @NonNull ConstraintLayout clSearch,
      @NonNull AppCompatEditText edSearch, @NonNull ConstraintLayout flSearchContainer,
      @NonNull ConstraintLayout headerBar, @NonNull ImageView ivBack, @NonNull ImageView ivSearch,
      @NonNull ImageView ivSearchClear, @NonNull ImageView ivSearchIcon,
      @NonNull LinearLayout tabContainer, @NonNull TextView tvFooter, @NonNull TextView tvSearch,
      @NonNull TextView tvTabFirst, @NonNull TextView tvTabSecond, @NonNull TextView tvTitle,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.barrierBelowHeaderSearch = barrierBelowHeaderSearch;
    this.clSearch = clSearch;
    this.edSearch = edSearch;
    this.flSearchContainer = flSearchContainer;
    this.headerBar = headerBar;
    this.ivBack = ivBack;
    this.ivSearch = ivSearch;
    this.ivSearchClear = ivSearchClear;
    this.ivSearchIcon = ivSearchIcon;
    this.tabContainer = tabContainer;
    this.tvFooter = tvFooter;
    this.tvSearch = tvSearch;
    this.tvTabFirst = tvTabFirst;
    this.tvTabSecond = tvTabSecond;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root element's layout parameters are not resolved against any
   * container until the caller adds the view itself.
   */
  @NonNull
  public static ActivityAuthorizationRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthorizationRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root. Passing false keeps
    // inflate returning the layout's own root instead of the parent, and that root is the view
    // bind must receive.
    View root = inflater.inflate(R.layout.activity_authorization_record, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthorizationRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step stores its id before searching, so a break from any check leaves id naming exactly
    // that view. The ids are checked in alphabetical order, and that order decides which missing
    // view is reported when several are absent.
    missingId: {
      id = R.id.barrier_below_header_search;
      // findChildViewById is generic, so the type is checked on this assignment. A view of another
      // class under this id raises ClassCastException rather than the missing-view error.
      Barrier barrierBelowHeaderSearch = ViewBindings.findChildViewById(rootView, id);
      if (barrierBelowHeaderSearch == null) {
        break missingId;
      }

      id = R.id.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.ed_search;
      AppCompatEditText edSearch = ViewBindings.findChildViewById(rootView, id);
      if (edSearch == null) {
        break missingId;
      }

      id = R.id.fl_search_container;
      ConstraintLayout flSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (flSearchContainer == null) {
        break missingId;
      }

      id = R.id.header_bar;
      ConstraintLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.iv_search_icon;
      ImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIcon == null) {
        break missingId;
      }

      id = R.id.tab_container;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tv_footer;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tv_search;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.tv_tab_first;
      TextView tvTabFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvTabFirst == null) {
        break missingId;
      }

      id = R.id.tv_tab_second;
      TextView tvTabSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvTabSecond == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The cast requires the layout root to be a
      // ConstraintLayout.
      return new ActivityAuthorizationRecordBinding((ConstraintLayout) rootView,
          barrierBelowHeaderSearch, clSearch, edSearch, flSearchContainer, headerBar, ivBack,
          ivSearch, ivSearchClear, ivSearchIcon, tabContainer, tvFooter, tvSearch, tvTabFirst,
          tvTabSecond, tvTitle, viewPager);
    }
    // Example: if tv_footer is absent but the ten ids before it are found, id still holds
    // R.id.tv_footer, and getResourceName turns it into a name of the form package:id/tv_footer
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
