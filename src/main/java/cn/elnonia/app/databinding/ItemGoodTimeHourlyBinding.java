/*
 * Binds the item_good_time_hourly layout: a ConstraintLayout root with a LinearLayoutCompat card
 * and three AppCompatTextViews. The root doubles as clGoodTime, so it is cast once and stored in
 * two fields, while ll_card, tv_active, tv_price_avg and tv_title are searched for by id. Either
 * inflate overload ends in bind, which returns a holder only if all four children exist and
 * otherwise throws naming the first one absent.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemGoodTimeHourlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView.
   */
  @NonNull
  public final ConstraintLayout clGoodTime;

  /**
   * The view with id ll_card must be a LinearLayoutCompat here; ItemGoodTimeMonthlyBinding binds
   * the same id as a ConstraintLayout, so a view of the other type fails with ClassCastException.
   */
  @NonNull
  public final LinearLayoutCompat llCard;

  @NonNull
  public final AppCompatTextView tvActive;

  @NonNull
  public final AppCompatTextView tvPriceAvg;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ItemGoodTimeHourlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clGoodTime, @NonNull LinearLayoutCompat llCard,
      @NonNull AppCompatTextView tvActive, @NonNull AppCompatTextView tvPriceAvg,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.clGoodTime = clGoodTime;
    this.llCard = llCard;
    this.tvActive = tvActive;
    this.tvPriceAvg = tvPriceAvg;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGoodTimeHourlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGoodTimeHourlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_good_time_hourly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGoodTimeHourlyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any search, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child is checked.
      ConstraintLayout clGoodTime = (ConstraintLayout) rootView;

      // From here on, id tracks each search: if tv_price_avg is missing but ll_card and tv_active
      // exist, the error names tv_price_avg.
      id = R.id.ll_card;
      LinearLayoutCompat llCard = ViewBindings.findChildViewById(rootView, id);
      if (llCard == null) {
        break missingId;
      }

      id = R.id.tv_active;
      AppCompatTextView tvActive = ViewBindings.findChildViewById(rootView, id);
      if (tvActive == null) {
        break missingId;
      }

      id = R.id.tv_price_avg;
      AppCompatTextView tvPriceAvg = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceAvg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemGoodTimeHourlyBinding((ConstraintLayout) rootView, clGoodTime, llCard,
          tvActive, tvPriceAvg, tvTitle);
    }
    // Reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
