/*
 * Binds layout_topup_beans_item, a ConstraintLayout root with five text views, tv_desc through
 * tv_recommend. Both inflate overloads end in bind, which finds the five children in declaration
 * order. It returns a binding only if all five exist; otherwise it throws with the missing id's
 * resource name.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of layout_topup_beans_item. Once bind returns, every non-null field holds its view.
 */
public final class LayoutTopupBeansItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvItemVbeanGoodName;

  @NonNull
  public final TextView tvItemVbeanGoodPrice;

  @NonNull
  public final AppCompatTextView tvRecharge;

  @NonNull
  public final TextView tvRecommend;

  /**
   * Called only from bind, once all five lookups have succeeded.
   */
  private LayoutTopupBeansItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvDesc,
      @NonNull TextView tvItemVbeanGoodName, @NonNull TextView tvItemVbeanGoodPrice,
      @NonNull AppCompatTextView tvRecharge, @NonNull TextView tvRecommend) {
    this.rootView = rootView;
    this.tvDesc = tvDesc;
    this.tvItemVbeanGoodName = tvItemVbeanGoodName;
    this.tvItemVbeanGoodPrice = tvItemVbeanGoodPrice;
    this.tvRecharge = tvRecharge;
    this.tvRecommend = tvRecommend;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTopupBeansItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent set to false, leaving the item unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTopupBeansItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater returns the item's own root, which bind expects.
    // parent only informs layout params, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_topup_beans_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTopupBeansItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_item_vbean_good_name;
      TextView tvItemVbeanGoodName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemVbeanGoodName == null) {
        break missingId;
      }

      id = R.id.tv_item_vbean_good_price;
      TextView tvItemVbeanGoodPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvItemVbeanGoodPrice == null) {
        break missingId;
      }

      id = R.id.tv_recharge;
      // The lookup is by id alone and the declared type comes from this variable. A view of
      // another class under tv_recharge therefore surfaces as a ClassCastException rather than
      // null.
      AppCompatTextView tvRecharge = ViewBindings.findChildViewById(rootView, id);
      if (tvRecharge == null) {
        break missingId;
      }

      id = R.id.tv_recommend;
      TextView tvRecommend = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommend == null) {
        break missingId;
      }

      // Runs only when the labeled block completes without a break; the root cast requires a
      // ConstraintLayout.
      return new LayoutTopupBeansItemBinding((ConstraintLayout) rootView, tvDesc,
          tvItemVbeanGoodName, tvItemVbeanGoodPrice, tvRecharge, tvRecommend);
    }
    // Example: if tv_recharge is missing, id was last set to R.id.tv_recharge, so the exception
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
