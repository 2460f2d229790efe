/*
 * Gives typed access to the item_invite_profit_header layout: a ConstraintLayout root with two
 * Guideline children and three header text views. The inflate overloads and bind share one path,
 * since inflating always finishes by calling bind on the fresh root. bind looks up the five
 * children in a fixed order. It either returns a binding with all of them or throws an exception
 * naming the first one missing.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemInviteProfitHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final TextView tvInviteProfitBeanHeader;

  @NonNull
  public final TextView tvInviteProfitHeader;

  @NonNull
  public final TextView tvInviteProfitTimeHeader;

  private ItemInviteProfitHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull Guideline guideline2,
      @NonNull TextView tvInviteProfitBeanHeader, @NonNull TextView tvInviteProfitHeader,
      @NonNull TextView tvInviteProfitTimeHeader) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.tvInviteProfitBeanHeader = tvInviteProfitBeanHeader;
    this.tvInviteProfitHeader = tvInviteProfitHeader;
    this.tvInviteProfitTimeHeader = tvInviteProfitTimeHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInviteProfitHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the returned root carries no layout params until a
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInviteProfitHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_invite_profit_header, parent, false);
    // Attaching here, after the inflate call and not inside it, matters because inflate with
    // attachToRoot true returns the parent, and bind would then search the wrong root. parent must
    // be non-null on this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInviteProfitHeaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    // Lookup order decides which name is reported. For example, if both guidelines are present but
    // the bean header is missing, id ends as R.id.tv_invite_profit_bean_header.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.tv_invite_profit_bean_header;
      TextView tvInviteProfitBeanHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteProfitBeanHeader == null) {
        break missingId;
      }

      id = R.id.tv_invite_profit_header;
      TextView tvInviteProfitHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteProfitHeader == null) {
        break missingId;
      }

      id = R.id.tv_invite_profit_time_header;
      TextView tvInviteProfitTimeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteProfitTimeHeader == null) {
        break missingId;
      }

      // The cast requires the item root to be a ConstraintLayout; the child lookups never check
      // the root's own type.
      return new ItemInviteProfitHeaderBinding((ConstraintLayout) rootView, guideline, guideline2,
          tvInviteProfitBeanHeader, tvInviteProfitHeader, tvInviteProfitTimeHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
