/*
 * Binds item_renew_good_time_monthly, a ConstraintLayout exposed through ten typed references: a
 * barrier, a price strip frame, an inner card, six text views and clGoodTime. inflate produces the
 * tree and calls bind, which resolves each child in turn and fails on the first absent one, naming
 * its resource, before it builds the instance. clGoodTime is not searched for, because it is the
 * root itself, so clGoodTime and getRoot() return the same object.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemRenewGoodTimeMonthlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper view; it is found and null-checked like the visible
   * children.
   */
  @NonNull
  public final Barrier barrierBelowPrices;

  /**
   * Same object as rootView; bind fills it from the root instead of a lookup.
   */
  @NonNull
  public final ConstraintLayout clGoodTime;

  @NonNull
  public final FrameLayout flPriceStrip;

  /**
   * llCard is a nested ConstraintLayout found below the root and is distinct from it.
   */
  @NonNull
  public final ConstraintLayout llCard;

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

  private ItemRenewGoodTimeMonthlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierBelowPrices, @NonNull ConstraintLayout clGoodTime,
      @NonNull FrameLayout flPriceStrip, @NonNull ConstraintLayout llCard,
      @NonNull AppCompatTextView tvActive, @NonNull AppCompatTextView tvOldPrice,
      @NonNull AppCompatTextView tvPriceAvg, @NonNull AppCompatTextView tvPriceNow,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvTitleTips) {
    this.rootView = rootView;
    this.barrierBelowPrices = barrierBelowPrices;
    this.clGoodTime = clGoodTime;
    this.flPriceStrip = flPriceStrip;
    this.llCard = llCard;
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
  public static ItemRenewGoodTimeMonthlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRenewGoodTimeMonthlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that only the explicit addView below attaches it;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_renew_good_time_monthly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRenewGoodTimeMonthlyBinding bind(@NonNull View rootView) {
    // Track the ID being looked up so the first missing view can be named.
    int id;
    // Nine lookups run in field order and the first null ends the block. If tv_price_now is
    // absent, the earlier ones succeed, id holds R.id.tv_price_now at the break, and the message
    // names that resource.
    missingId: {
      id = R.id.barrier_below_prices;
      Barrier barrierBelowPrices = ViewBindings.findChildViewById(rootView, id);
      if (barrierBelowPrices == null) {
        break missingId;
      }

      // The root is taken as clGoodTime directly instead of being searched for; id needs no update
      // here because no break can happen before the next assignment.
      ConstraintLayout clGoodTime = (ConstraintLayout) rootView;

      id = R.id.fl_price_strip;
      FrameLayout flPriceStrip = ViewBindings.findChildViewById(rootView, id);
      if (flPriceStrip == null) {
        break missingId;
      }

      id = R.id.ll_card;
      ConstraintLayout llCard = ViewBindings.findChildViewById(rootView, id);
      if (llCard == null) {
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

      // rootView fills both the root slot and clGoodTime, so the two fields refer to one view; a
      // root that is not a ConstraintLayout would already have failed at the earlier cast.
      return new ItemRenewGoodTimeMonthlyBinding((ConstraintLayout) rootView, barrierBelowPrices,
          clGoodTime, flPriceStrip, llCard, tvActive, tvOldPrice, tvPriceAvg, tvPriceNow, tvTitle,
          tvTitleTips);
    }
    // id is the last ID assigned before the break, so the named resource is always the first one
    // found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
