/*
 * Binds the item_invite_rule layout, a ConstraintLayout with one Guideline and two text views, to
 * final typed fields. Each inflate overload inflates the layout and hands its root to bind. bind
 * resolves the three children by id and throws if any is absent.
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

public final class ItemInviteRuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView tvChargeCount;

  @NonNull
  public final TextView tvReturnRate;

  private ItemInviteRuleBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull TextView tvChargeCount, @NonNull TextView tvReturnRate) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.tvChargeCount = tvChargeCount;
    this.tvReturnRate = tvReturnRate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInviteRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so no layout params are generated for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInviteRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attachToParent is true, so that the inflater returns the item
    // root. The view is attached afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_invite_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInviteRuleBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.tv_charge_count;
      TextView tvChargeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvChargeCount == null) {
        break missingId;
      }

      // Reaching this lookup means the guideline and charge count were found. If this one fails,
      // id already holds R.id.tv_return_rate for the error message.
      id = R.id.tv_return_rate;
      TextView tvReturnRate = ViewBindings.findChildViewById(rootView, id);
      if (tvReturnRate == null) {
        break missingId;
      }

      return new ItemInviteRuleBinding((ConstraintLayout) rootView, guideline, tvChargeCount,
          tvReturnRate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
