/*
 * Wraps the view tree of the item_good_time_strip layout and exposes the root plus ten descendants
 * as final fields, so callers avoid repeated lookups. Both inflate overloads build the tree from
 * the layout resource and pass it to bind. bind resolves each required child in a fixed order. It
 * then either builds the holder or throws an exception naming the first id it could not find. Once
 * built, an instance never changes which views it refers to.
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

public final class ItemGoodTimeStripBinding implements ViewBinding {
  /**
   * Backing value for getRoot; bind passes the same object here and to clGoodTime.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a separate child: bind fills it by casting the root itself, so it is identical to
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout clGoodTime;

  @NonNull
  public final ConstraintLayout llCard;

  @NonNull
  public final LinearLayout llPackageText;

  @NonNull
  public final LinearLayout llPriceBox;

  @NonNull
  public final AppCompatTextView tvActive;

  @NonNull
  public final AppCompatTextView tvEquipmentCount;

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
   * Private so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores the references.
   */
  private ItemGoodTimeStripBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clGoodTime, @NonNull ConstraintLayout llCard,
      @NonNull LinearLayout llPackageText, @NonNull LinearLayout llPriceBox,
      @NonNull AppCompatTextView tvActive, @NonNull AppCompatTextView tvEquipmentCount,
      @NonNull AppCompatTextView tvOldPrice, @NonNull AppCompatTextView tvPriceAvg,
      @NonNull AppCompatTextView tvPriceNow, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvTitleTips) {
    this.rootView = rootView;
    this.clGoodTime = clGoodTime;
    this.llCard = llCard;
    this.llPackageText = llPackageText;
    this.llPriceBox = llPriceBox;
    this.tvActive = tvActive;
    this.tvEquipmentCount = tvEquipmentCount;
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
  public static ItemGoodTimeStripBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: the root gets no layout params from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGoodTimeStripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive the root's layout params from it, while false stops
    // the inflater from attaching. Attachment is done by hand below, so the value returned is
    // always the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.item_good_time_strip, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView is invoked on null
    // and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGoodTimeStripBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. Each step assigns it before searching, so when a lookup fails
    // and the block is left, it names exactly the missing view.
    int id;
    missingId: {
      // The root is cast before any child lookup, so a root that is not a ConstraintLayout fails
      // with ClassCastException rather than the missing-id error.
      ConstraintLayout clGoodTime = (ConstraintLayout) rootView;

      id = R.id.ll_card;
      // findChildViewById searches the root's descendants for the id and returns null when it is
      // absent. The checks run in this order, so when several views are missing only the first one
      // is reported (ll_card before ll_package_text, and so on).
      ConstraintLayout llCard = ViewBindings.findChildViewById(rootView, id);
      if (llCard == null) {
        break missingId;
      }

      id = R.id.ll_package_text;
      LinearLayout llPackageText = ViewBindings.findChildViewById(rootView, id);
      if (llPackageText == null) {
        break missingId;
      }

      id = R.id.ll_price_box;
      LinearLayout llPriceBox = ViewBindings.findChildViewById(rootView, id);
      if (llPriceBox == null) {
        break missingId;
      }

      id = R.id.tv_active;
      AppCompatTextView tvActive = ViewBindings.findChildViewById(rootView, id);
      if (tvActive == null) {
        break missingId;
      }

      id = R.id.tv_equipment_count;
      AppCompatTextView tvEquipmentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEquipmentCount == null) {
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

      // Reached only when all ten lookups succeeded; the root is cast again for the private
      // rootView field.
      return new ItemGoodTimeStripBinding((ConstraintLayout) rootView, clGoodTime, llCard,
          llPackageText, llPriceBox, tvActive, tvEquipmentCount, tvOldPrice, tvPriceAvg,
          tvPriceNow, tvTitle, tvTitleTips);
    }
    // Converts the numeric id into its full resource name (package, type and entry) so the message
    // is readable. For example, a missing tv_price_now gives a message ending in id/tv_price_now.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
