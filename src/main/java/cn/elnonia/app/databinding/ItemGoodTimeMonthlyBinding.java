/*
 * Binds the item_good_time_monthly layout: a ConstraintLayout root that also serves as clGoodTime,
 * a ConstraintLayout card, a LinearLayout and six AppCompatTextViews. Every holder is built
 * through bind, whether it is reached via inflate or called directly. bind casts the root, then
 * searches for eight ids in a fixed order and throws naming the first one not found. All fields
 * are final and non-null once the constructor runs, so callers may read any of them without
 * checks.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemGoodTimeMonthlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clGoodTime;

  /**
   * Typed as ConstraintLayout, so the ll_card view in this layout must be one, unlike
   * ItemGoodTimeHourlyBinding, which expects a LinearLayoutCompat under the same id.
   */
  @NonNull
  public final ConstraintLayout llCard;

  @NonNull
  public final LinearLayout llPackageText;

  @NonNull
  public final AppCompatTextView tvActive;

  @NonNull
  public final AppCompatTextView tvOldPrice;

  @NonNull
  public final AppCompatTextView tvPriceAvg;

  @NonNull
  public final AppCompatTextView tvPriceNow;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvTitleTips;

  /**
   * Private, so bind is the only way to build a holder, and every view has passed its null check
   * first.
   */
  private ItemGoodTimeMonthlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clGoodTime, @NonNull ConstraintLayout llCard,
      @NonNull LinearLayout llPackageText, @NonNull AppCompatTextView tvActive,
      @NonNull AppCompatTextView tvOldPrice, @NonNull AppCompatTextView tvPriceAvg,
      @NonNull AppCompatTextView tvPriceNow, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvTitleTips) {
    this.rootView = rootView;
    this.clGoodTime = clGoodTime;
    this.llCard = llCard;
    this.llPackageText = llPackageText;
    this.tvActive = tvActive;
    this.tvOldPrice = tvOldPrice;
    this.tvPriceAvg = tvPriceAvg;
    this.tvPriceNow = tvPriceNow;
    this.tvTitle = tvTitle;
    this.tvTitleTips = tvTitleTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGoodTimeMonthlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGoodTimeMonthlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, attaching is left to the check below, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_good_time_monthly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGoodTimeMonthlyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before the searches: a root that is not a ConstraintLayout throws
      // ClassCastException instead of reaching the missing-id path.
      ConstraintLayout clGoodTime = (ConstraintLayout) rootView;

      // The search order is ll_card, ll_package_text, tv_active, tv_old_price, tv_price_avg,
      // tv_price_now, tv_title, tv_title_tips; if both tv_old_price and tv_title_tips are missing,
      // the error names tv_old_price because it is checked first.
      id = R.id.ll_card;
      ConstraintLayout llCard = ViewBindings.findChildViewById(rootView, id);
      if (llCard == null) {
        break missingId;
      }

      id = R.id.ll_package_text;
      LinearLayout llPackageText = ViewBindings.findChildViewById(rootView, id);
      if (llPackageText == null) {
        break missingId;
      }

      id = R.id.tv_active;
      AppCompatTextView tvActive = ViewBindings.findChildViewById(rootView, id);
      if (tvActive == null) {
        break missingId;
      }

      id = R.id.tv_old_price;
      AppCompatTextView tvOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOldPrice == null) {
        break missingId;
      }

      id = R.id.tv_price_avg;
      AppCompatTextView tvPriceAvg = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceAvg == null) {
        break missingId;
      }

      id = R.id.tv_price_now;
      AppCompatTextView tvPriceNow = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceNow == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_tips;
      AppCompatTextView tvTitleTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTips == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as clGoodTime.
      return new ItemGoodTimeMonthlyBinding((ConstraintLayout) rootView, clGoodTime, llCard,
          llPackageText, tvActive, tvOldPrice, tvPriceAvg, tvPriceNow, tvTitle, tvTitleTips);
    }
    // getResourceName resolves the id left by the failed search into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
