/*
 * Connects the item_red_envelope_coupon layout to code: the inflate overloads build it, and bind
 * resolves seven children before wrapping them with the ConstraintLayout root. Those children are
 * the copy container, the divider, the background image and four texts for amount, description,
 * expiry and title. Instances exist only through bind, and getRoot returns the same root that was
 * inflated or passed in.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemRedEnvelopeCouponBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout couponCopy;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivCouponBackground;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvExpiry;

  @NonNull
  public final TextView tvTitle;

  private ItemRedEnvelopeCouponBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout couponCopy, @NonNull View divider,
      @NonNull ImageView ivCouponBackground, @NonNull TextView tvAmount,
      @NonNull TextView tvDescription, @NonNull TextView tvExpiry, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.couponCopy = couponCopy;
    this.divider = divider;
    this.ivCouponBackground = ivCouponBackground;
    this.tvAmount = tvAmount;
    this.tvDescription = tvDescription;
    this.tvExpiry = tvExpiry;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRedEnvelopeCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRedEnvelopeCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; adding to the parent is done here only when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_red_envelope_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRedEnvelopeCouponBinding bind(@NonNull View rootView) {
    // Track the ID being looked up so the first missing view can be named.
    int id;
    // Lookups go in declaration order, seven in all, and the first null ends the block. With
    // coupon_copy and divider present but iv_coupon_background absent, id still equals
    // R.id.iv_coupon_background at the break, and that resource name is used in the exception.
    missingId: {
      id = R.id.coupon_copy;
      LinearLayout couponCopy = ViewBindings.findChildViewById(rootView, id);
      if (couponCopy == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_coupon_background;
      ImageView ivCouponBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivCouponBackground == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_expiry;
      TextView tvExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiry == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views; the root cast requires a
      // ConstraintLayout.
      return new ItemRedEnvelopeCouponBinding((ConstraintLayout) rootView, couponCopy, divider,
          ivCouponBackground, tvAmount, tvDescription, tvExpiry, tvTitle);
    }
    // getResourceName turns the numeric ID into its package-qualified name, and it throws
    // Resources.NotFoundException instead if the ID has no entry in rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
