/*
 * Gives typed access to the views of the activity_group_manage layout, so callers need no id
 * lookups of their own. Both inflate overloads build the view tree from that layout and pass its
 * root to bind. bind looks up the thirteen required children by id. It either hands them all to
 * the private constructor or throws a NullPointerException naming the first id it could not find.
 * Every field is final and set once, so a binding always refers to the one tree it was built from.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityGroupManageBinding implements ViewBinding {
  /**
   * Reached only through getRoot. bind casts the root to ConstraintLayout, so a layout whose top
   * view has another class throws ClassCastException, and only after every child lookup has
   * succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final ConstraintLayout clSearchBar;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final ConstraintLayout flSearchContainer;

  @NonNull
  public final ConstraintLayout headerBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSearchClear;

  @NonNull
  public final ImageView ivSearchIcon;

  @NonNull
  public final TextView recoveryTips;

  @NonNull
  public final RecyclerView rvGroupManage;

  @NonNull
  public final TextView tvExpandToggle;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument; the
   * constructor itself just stores the references.
   */
  private ActivityGroupManageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView button,
      @NonNull ConstraintLayout clSearchBar, @NonNull AppCompatEditText etSearch,
      @NonNull ConstraintLayout flSearchContainer, @NonNull ConstraintLayout headerBar,
      @NonNull ImageView ivBack, @NonNull ImageView ivSearchClear, @NonNull ImageView ivSearchIcon,
      @NonNull TextView recoveryTips, @NonNull RecyclerView rvGroupManage,
      @NonNull TextView tvExpandToggle, @NonNull TextView tvRight, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.button = button;
    this.clSearchBar = clSearchBar;
    this.etSearch = etSearch;
    this.flSearchContainer = flSearchContainer;
    this.headerBar = headerBar;
    this.ivBack = ivBack;
    this.ivSearchClear = ivSearchClear;
    this.ivSearchIcon = ivSearchIcon;
    this.recoveryTips = recoveryTips;
    this.rvGroupManage = rvGroupManage;
    this.tvExpandToggle = tvExpandToggle;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout params and is not attached; the
    // caller places getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only to create layout params for the root, and
    // attachToRoot is fixed at false. Attaching happens through the addView below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_group_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing view throws with the root already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGroupManageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Each failed check breaks out of this labeled block with id still holding the id that was not
    // found; the return inside the block is the only way past the throw.
    missingId: {
      id = R.id.button;
      // findChildViewById returns null when no view under rootView has this id. The result is cast
      // to the declared type on assignment, so a view with the right id but an unrelated class
      // throws ClassCastException instead of breaking out.
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.cl_search_bar;
      ConstraintLayout clSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (clSearchBar == null) {
        break missingId;
      }

      id = R.id.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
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

      id = R.id.recovery_tips;
      TextView recoveryTips = ViewBindings.findChildViewById(rootView, id);
      if (recoveryTips == null) {
        break missingId;
      }

      id = R.id.rv_group_manage;
      RecyclerView rvGroupManage = ViewBindings.findChildViewById(rootView, id);
      if (rvGroupManage == null) {
        break missingId;
      }

      id = R.id.tv_expand_toggle;
      TextView tvExpandToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandToggle == null) {
        break missingId;
      }

      id = R.id.tv_right;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view. For example, if et_search were
      // absent, the third check would break out, the ten later lookups would never run, and the
      // message would name et_search.
      return new ActivityGroupManageBinding((ConstraintLayout) rootView, button, clSearchBar,
          etSearch, flSearchContainer, headerBar, ivBack, ivSearchClear, ivSearchIcon, recoveryTips,
          rvGroupManage, tvExpandToggle, tvRight, tvTitle);
    }
    // Turns the numeric id into its resource name, such as "cn.elnonia.app:id/tv_title", so the
    // message names the view. Reusing the label's name is legal because labels have their own
    // namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
