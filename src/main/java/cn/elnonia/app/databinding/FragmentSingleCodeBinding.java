/*
 * Holds direct references to the views of the fragment_single_code layout so callers can reach
 * them without repeated lookups. Both inflate overloads end in bind. bind resolves each required
 * child by ID beneath the root, casts the root to ConstraintLayout and passes all thirty-two
 * children to the private constructor in one call. If any child is absent, bind throws at the
 * first missing one instead of returning a partly filled object, so every public field of an
 * instance is non-null.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.google.android.material.tabs.TabLayout;
import com.galtator.widget.TextInputView;

public final class FragmentSingleCodeBinding implements ViewBinding {
  /**
   * The layout's root, kept private and handed out only through getRoot; its type is what bind
   * casts the bound view to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activeCodeContainer;

  @NonNull
  public final TextView activeNow;

  /**
   * A Barrier only positions other views inside a ConstraintLayout, yet it is still a required
   * child here, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Barrier barrierContentBottom;

  @NonNull
  public final AppCompatCheckBox cbExchangeNew;

  @NonNull
  public final ConstraintLayout clExchangeNew;

  @NonNull
  public final ConstraintLayout clGroupActions;

  @NonNull
  public final ConstraintLayout clGroupSelect;

  @NonNull
  public final ConstraintLayout clInput;

  @NonNull
  public final ConstraintLayout clRenew;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout instructionCard;

  @NonNull
  public final LinearLayout llGroupLabels;

  @NonNull
  public final TextView query;

  /**
   * The view registered under query_code must be this widget type; a view of another class under
   * that ID fails with ClassCastException at the assignment in bind, not with the missing-view
   * message.
   */
  @NonNull
  public final TextInputView queryCode;

  @NonNull
  public final RecyclerView rvRenew;

  @NonNull
  public final TabLayout tabGroup;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvExchangeNew;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvGroupSelectAll;

  @NonNull
  public final TextView tvGroupTip;

  @NonNull
  public final TextView tvGroupTitle;

  @NonNull
  public final TextView tvGroupTitle2;

  @NonNull
  public final TextView tvGroupUnselect;

  @NonNull
  public final TextView tvRenewTitle;

  @NonNull
  public final TextView tvSelectAll;

  @NonNull
  public final TextView tvShoppingContent;

  @NonNull
  public final TextView tvShoppingCount;

  @NonNull
  public final TextView tvShoppingName;

  @NonNull
  public final TextView tvSpec;

  @NonNull
  public final TextView tvUnselect;

  @NonNull
  public final TextView userDes;

  private FragmentSingleCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activeCodeContainer, @NonNull TextView activeNow,
      @NonNull Barrier barrierContentBottom, @NonNull AppCompatCheckBox cbExchangeNew,
      @NonNull ConstraintLayout clExchangeNew, @NonNull ConstraintLayout clGroupActions,
      @NonNull ConstraintLayout clGroupSelect, @NonNull ConstraintLayout clInput,
      @NonNull ConstraintLayout clRenew, @NonNull TextView description,
      @NonNull LinearLayout instructionCard, @NonNull LinearLayout llGroupLabels,
      @NonNull TextView query, @NonNull TextInputView queryCode, @NonNull RecyclerView rvRenew,
      @NonNull TabLayout tabGroup, @NonNull TextView tvChoose, @NonNull TextView tvExchangeNew,
      @NonNull TextView tvGroupName, @NonNull TextView tvGroupSelectAll,
      @NonNull TextView tvGroupTip, @NonNull TextView tvGroupTitle, @NonNull TextView tvGroupTitle2,
      @NonNull TextView tvGroupUnselect, @NonNull TextView tvRenewTitle,
      @NonNull TextView tvSelectAll, @NonNull TextView tvShoppingContent,
      @NonNull TextView tvShoppingCount, @NonNull TextView tvShoppingName, @NonNull TextView tvSpec,
      @NonNull TextView tvUnselect, @NonNull TextView userDes) {
    this.rootView = rootView;
    this.activeCodeContainer = activeCodeContainer;
    this.activeNow = activeNow;
    this.barrierContentBottom = barrierContentBottom;
    this.cbExchangeNew = cbExchangeNew;
    this.clExchangeNew = clExchangeNew;
    this.clGroupActions = clGroupActions;
    this.clGroupSelect = clGroupSelect;
    this.clInput = clInput;
    this.clRenew = clRenew;
    this.description = description;
    this.instructionCard = instructionCard;
    this.llGroupLabels = llGroupLabels;
    this.query = query;
    this.queryCode = queryCode;
    this.rvRenew = rvRenew;
    this.tabGroup = tabGroup;
    this.tvChoose = tvChoose;
    this.tvExchangeNew = tvExchangeNew;
    this.tvGroupName = tvGroupName;
    this.tvGroupSelectAll = tvGroupSelectAll;
    this.tvGroupTip = tvGroupTip;
    this.tvGroupTitle = tvGroupTitle;
    this.tvGroupTitle2 = tvGroupTitle2;
    this.tvGroupUnselect = tvGroupUnselect;
    this.tvRenewTitle = tvRenewTitle;
    this.tvSelectAll = tvSelectAll;
    this.tvShoppingContent = tvShoppingContent;
    this.tvShoppingCount = tvShoppingCount;
    this.tvShoppingName = tvShoppingName;
    this.tvSpec = tvSpec;
    this.tvUnselect = tvUnselect;
    this.userDes = userDes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams for
   * any container; the caller must add getRoot to a parent itself.
   */
  @NonNull
  public static FragmentSingleCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSingleCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout_ attributes produce matching LayoutParams;
    // attach stays false because LayoutInflater returns the parent rather than the new root when
    // asked to attach, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_single_code, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after addView, so a layout missing a child leaves the root already attached to
    // the parent when the exception is thrown.
    return bind(root);
  }

  /**
   * findChildViewById searches the views beneath rootView rather than matching rootView itself, so
   * a root carrying one of these IDs does not satisfy the lookup.
   */
  @NonNull
  public static FragmentSingleCodeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // The labeled block lets a failed lookup jump past the constructor call to the throw below
    // while id still holds the ID that failed; for example, if the layout lacks tv_group_tip, id
    // is R.id.tv_group_tip at the break and the eleven lookups after it never run.
    missingId: {
      id = R.id.active_code_container;
      ConstraintLayout activeCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (activeCodeContainer == null) {
        break missingId;
      }

      id = R.id.active_now;
      TextView activeNow = ViewBindings.findChildViewById(rootView, id);
      if (activeNow == null) {
        break missingId;
      }

      id = R.id.barrier_content_bottom;
      Barrier barrierContentBottom = ViewBindings.findChildViewById(rootView, id);
      if (barrierContentBottom == null) {
        break missingId;
      }

      id = R.id.cb_exchange_new;
      AppCompatCheckBox cbExchangeNew = ViewBindings.findChildViewById(rootView, id);
      if (cbExchangeNew == null) {
        break missingId;
      }

      id = R.id.cl_exchange_new;
      ConstraintLayout clExchangeNew = ViewBindings.findChildViewById(rootView, id);
      if (clExchangeNew == null) {
        break missingId;
      }

      id = R.id.cl_group_actions;
      ConstraintLayout clGroupActions = ViewBindings.findChildViewById(rootView, id);
      if (clGroupActions == null) {
        break missingId;
      }

      id = R.id.cl_group_select;
      ConstraintLayout clGroupSelect = ViewBindings.findChildViewById(rootView, id);
      if (clGroupSelect == null) {
        break missingId;
      }

      id = R.id.cl_input;
      ConstraintLayout clInput = ViewBindings.findChildViewById(rootView, id);
      if (clInput == null) {
        break missingId;
      }

      id = R.id.cl_renew;
      ConstraintLayout clRenew = ViewBindings.findChildViewById(rootView, id);
      if (clRenew == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.instruction_card;
      LinearLayout instructionCard = ViewBindings.findChildViewById(rootView, id);
      if (instructionCard == null) {
        break missingId;
      }

      id = R.id.ll_group_labels;
      LinearLayout llGroupLabels = ViewBindings.findChildViewById(rootView, id);
      if (llGroupLabels == null) {
        break missingId;
      }

      id = R.id.query;
      TextView query = ViewBindings.findChildViewById(rootView, id);
      if (query == null) {
        break missingId;
      }

      id = R.id.query_code;
      TextInputView queryCode = ViewBindings.findChildViewById(rootView, id);
      if (queryCode == null) {
        break missingId;
      }

      id = R.id.rv_renew;
      RecyclerView rvRenew = ViewBindings.findChildViewById(rootView, id);
      if (rvRenew == null) {
        break missingId;
      }

      id = R.id.tab_group;
      TabLayout tabGroup = ViewBindings.findChildViewById(rootView, id);
      if (tabGroup == null) {
        break missingId;
      }

      id = R.id.tv_choose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tv_exchange_new;
      TextView tvExchangeNew = ViewBindings.findChildViewById(rootView, id);
      if (tvExchangeNew == null) {
        break missingId;
      }

      id = R.id.tv_group_name;
      TextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.tv_group_select_all;
      TextView tvGroupSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_group_tip;
      TextView tvGroupTip = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTip == null) {
        break missingId;
      }

      id = R.id.tv_group_title;
      TextView tvGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTitle == null) {
        break missingId;
      }

      id = R.id.tv_group_title2;
      TextView tvGroupTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_group_unselect;
      TextView tvGroupUnselect = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupUnselect == null) {
        break missingId;
      }

      id = R.id.tv_renew_title;
      TextView tvRenewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewTitle == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_shopping_content;
      TextView tvShoppingContent = ViewBindings.findChildViewById(rootView, id);
      if (tvShoppingContent == null) {
        break missingId;
      }

      id = R.id.tv_shopping_count;
      TextView tvShoppingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvShoppingCount == null) {
        break missingId;
      }

      id = R.id.tv_shopping_name;
      TextView tvShoppingName = ViewBindings.findChildViewById(rootView, id);
      if (tvShoppingName == null) {
        break missingId;
      }

      id = R.id.tv_spec;
      TextView tvSpec = ViewBindings.findChildViewById(rootView, id);
      if (tvSpec == null) {
        break missingId;
      }

      id = R.id.tv_unselect;
      TextView tvUnselect = ViewBindings.findChildViewById(rootView, id);
      if (tvUnselect == null) {
        break missingId;
      }

      id = R.id.user_des;
      TextView userDes = ViewBindings.findChildViewById(rootView, id);
      if (userDes == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups succeeded; the cast assumes the layout root is a
      // ConstraintLayout, and any other root type throws ClassCastException here.
      return new FragmentSingleCodeBinding((ConstraintLayout) rootView, activeCodeContainer,
          activeNow, barrierContentBottom, cbExchangeNew, clExchangeNew, clGroupActions,
          clGroupSelect, clInput, clRenew, description, instructionCard, llGroupLabels, query,
          queryCode, rvRenew, tabGroup, tvChoose, tvExchangeNew, tvGroupName, tvGroupSelectAll,
          tvGroupTip, tvGroupTitle, tvGroupTitle2, tvGroupUnselect, tvRenewTitle, tvSelectAll,
          tvShoppingContent, tvShoppingCount, tvShoppingName, tvSpec, tvUnselect, userDes);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the layout ID instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
