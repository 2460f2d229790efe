/*
 * Holds typed references to the children of the item_invite_rule_header layout: one Guideline and
 * two text views inside a ConstraintLayout root. Callers either inflate through the overloads or
 * pass an existing view to bind. Both paths end with bind resolving the children, so a binding
 * never exists with a missing view.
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

public final class ItemInviteRuleHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView tvChargeCountHeader;

  @NonNull
  public final TextView tvReturnRateHeader;

  /**
   * Called only from bind, after all three lookups have returned non-null views.
   */
  private ItemInviteRuleHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull TextView tvChargeCountHeader,
      @NonNull TextView tvReturnRateHeader) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.tvChargeCountHeader = tvChargeCountHeader;
    this.tvReturnRateHeader = tvReturnRateHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInviteRuleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout params from the
    // XML until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInviteRuleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using false here keeps root as the inflated item rather than the parent, so bind searches
    // the right tree.
    View root = inflater.inflate(R.layout.item_invite_rule_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInviteRuleHeaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.tv_charge_count_header;
      TextView tvChargeCountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvChargeCountHeader == null) {
        break missingId;
      }

      id = R.id.tv_return_rate_header;
      TextView tvReturnRateHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvReturnRateHeader == null) {
        break missingId;
      }

      return new ItemInviteRuleHeaderBinding((ConstraintLayout) rootView, guideline,
          tvChargeCountHeader, tvReturnRateHeader);
    }
    // Resolves the failing id to its resource name. If the return rate header is missing, the
    // message ends with the name of tv_return_rate_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
