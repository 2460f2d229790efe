/*
 * Binds the views of the item_vip_card layout to typed final fields. The layout has a
 * ConstraintLayout root with one LinearLayoutCompat and five AppCompatTextView children. Callers
 * either inflate the layout through one of the two inflate methods or pass an already inflated
 * root to bind. Both paths end in bind, which looks up every child by id and throws on the first
 * one it cannot find. Once built, the object holds fixed references, and getRoot returns the root.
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

public final class ItemVipCardBinding implements ViewBinding {
  /**
   * The layout's root, taken from bind's argument by a cast; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat llCard;

  @NonNull
  public final AppCompatTextView tvActive;

  @NonNull
  public final AppCompatTextView tvPriceAvg;

  @NonNull
  public final AppCompatTextView tvPriceNative;

  @NonNull
  public final AppCompatTextView tvPriceNow;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ItemVipCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat llCard, @NonNull AppCompatTextView tvActive,
      @NonNull AppCompatTextView tvPriceAvg, @NonNull AppCompatTextView tvPriceNative,
      @NonNull AppCompatTextView tvPriceNow, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.llCard = llCard;
    this.tvActive = tvActive;
    this.tvPriceAvg = tvPriceAvg;
    this.tvPriceNative = tvPriceNative;
    this.tvPriceNow = tvPriceNow;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_width and layout_height are not turned into
   * layout params and the root is left detached.
   */
  @NonNull
  public static ItemVipCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than parent, which is
    // what bind needs; a given parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.item_vip_card, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipCardBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to that view's id.
    // When several views are absent, the order of the lookups decides which one is reported.
    missingId: {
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

      id = R.id.tv_price_native;
      AppCompatTextView tvPriceNative = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceNative == null) {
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

      // The cast throws ClassCastException if bind is given a root that is not a ConstraintLayout.
      return new ItemVipCardBinding((ConstraintLayout) rootView, llCard, tvActive, tvPriceAvg,
          tvPriceNative, tvPriceNow, tvTitle);
    }
    // The message carries the resource name of the missing id, for example
    // "cn.elnonia.app:id/tv_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
