/*
 * Gives typed access to the item_choose_config layout, which has a ConstraintLayout root, two
 * image views and five text views. The root is exposed twice: through getRoot and as clTarget. The
 * inflate overloads create the tree and hand its root to bind. bind takes clTarget straight from
 * the root, then looks up the seven children by ID, and builds an instance only when all of them
 * are found. Because clTarget is the root, listeners or state set on it land on the same view that
 * getRoot returns.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemChooseConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind assigns it by casting the root, not by ID lookup, because
   * findChildViewById only searches below the root.
   */
  @NonNull
  public final ConstraintLayout clTarget;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final TextView tvAvgPrice;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvCategoryChip;

  @NonNull
  public final TextView tvTargetConfig;

  @NonNull
  public final TextView tvTargetDesc;

  /**
   * Private, so the one path to an instance is bind, which checks every child before calling it.
   */
  private ItemChooseConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTarget, @NonNull ImageView ivCheck, @NonNull ImageView ivLogo,
      @NonNull TextView tvAvgPrice, @NonNull TextView tvBadge, @NonNull TextView tvCategoryChip,
      @NonNull TextView tvTargetConfig, @NonNull TextView tvTargetDesc) {
    this.rootView = rootView;
    this.clTarget = clTarget;
    this.ivCheck = ivCheck;
    this.ivLogo = ivLogo;
    this.tvAvgPrice = tvAvgPrice;
    this.tvBadge = tvBadge;
    this.tvCategoryChip = tvCategoryChip;
    this.tvTargetConfig = tvTargetConfig;
    this.tvTargetDesc = tvTargetDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by hand below; with attachToParent true and a null parent,
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_choose_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseConfigBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // The cast comes first here, so a root that is not a ConstraintLayout throws
      // ClassCastException before any ID is checked, unlike bindings that cast only at the end.
      ConstraintLayout clTarget = (ConstraintLayout) rootView;

      // The check order decides which name is reported: if iv_logo and tv_badge are both absent,
      // bind breaks at iv_logo and reports that one.
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tv_avg_price;
      TextView tvAvgPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgPrice == null) {
        break missingId;
      }

      id = R.id.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tv_category_chip;
      TextView tvCategoryChip = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryChip == null) {
        break missingId;
      }

      id = R.id.tv_target_config;
      TextView tvTargetConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetConfig == null) {
        break missingId;
      }

      id = R.id.tv_target_desc;
      TextView tvTargetDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetDesc == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so both of the first two arguments refer
      // to the same view.
      return new ItemChooseConfigBinding((ConstraintLayout) rootView, clTarget, ivCheck, ivLogo,
          tvAvgPrice, tvBadge, tvCategoryChip, tvTargetConfig, tvTargetDesc);
    }
    // Reached only by a break, with id set to the first failed lookup; the name is then embedded
    // in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
