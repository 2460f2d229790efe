/*
 * Turns the dialog_full_screen_loading_popup layout into an object holding fourteen required view
 * references. The layout's root is a FrameLayout. The inflate methods build the tree detached, add
 * it to a parent only on request, and then delegate to bind. bind looks up the views in a fixed
 * order and stops at the first one that is missing. It throws instead of returning a partly filled
 * holder, so every public field of a returned instance is non-null.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class DialogFullScreenLoadingPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayoutCompat brandBlock;

  @NonNull
  public final LinearLayoutCompat deviceBlock;

  @NonNull
  public final FrameLayout flIconHero;

  @NonNull
  public final ImageView floatBall;

  @NonNull
  public final AppCompatImageView ivExternalTag;

  @NonNull
  public final ConstraintLayout llLoading;

  @NonNull
  public final AppCompatTextView tvAndroidTag;

  @NonNull
  public final AppCompatTextView tvBrandSub;

  @NonNull
  public final AppCompatTextView tvBrandTitle;

  @NonNull
  public final AppCompatTextView tvEnterStatus;

  @NonNull
  public final AppCompatTextView tvPadCode;

  @NonNull
  public final AppCompatTextView tvPadName;

  /**
   * The two ring views are held as plain View. Anything beyond View methods needs a cast by the
   * caller.
   */
  @NonNull
  public final View vRingInner;

  @NonNull
  public final View vRingOuter;

  /**
   * This constructor is reached only from bind, after all fourteen lookups have returned non-null
   * values. Its arguments follow the same order as the lookups.
   */
  private DialogFullScreenLoadingPopupBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayoutCompat brandBlock, @NonNull LinearLayoutCompat deviceBlock,
      @NonNull FrameLayout flIconHero, @NonNull ImageView floatBall,
      @NonNull AppCompatImageView ivExternalTag, @NonNull ConstraintLayout llLoading,
      @NonNull AppCompatTextView tvAndroidTag, @NonNull AppCompatTextView tvBrandSub,
      @NonNull AppCompatTextView tvBrandTitle, @NonNull AppCompatTextView tvEnterStatus,
      @NonNull AppCompatTextView tvPadCode, @NonNull AppCompatTextView tvPadName,
      @NonNull View vRingInner, @NonNull View vRingOuter) {
    this.rootView = rootView;
    this.brandBlock = brandBlock;
    this.deviceBlock = deviceBlock;
    this.flIconHero = flIconHero;
    this.floatBall = floatBall;
    this.ivExternalTag = ivExternalTag;
    this.llLoading = llLoading;
    this.tvAndroidTag = tvAndroidTag;
    this.tvBrandSub = tvBrandSub;
    this.tvBrandTitle = tvBrandTitle;
    this.tvEnterStatus = tvEnterStatus;
    this.tvPadCode = tvPadCode;
    this.tvPadName = tvPadName;
    this.vRingInner = vRingInner;
    this.vRingOuter = vRingOuter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params from, so the root's layout_*
   * attributes are not applied. The caller supplies params when it adds the view to a container
   * later.
   */
  @NonNull
  public static DialogFullScreenLoadingPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullScreenLoadingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that layout params can be derived from it. attachToRoot stays
    // false, and the manual addView below is the only place attachment happens. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_full_screen_loading_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullScreenLoadingPopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each required lookup, its id is stored in id. A null result breaks out of this block,
    // and the code after it reports whichever id was stored last. Lookups run top to bottom, so
    // when several views are absent only the first one is named.
    missingId: {
      // Example: brand_block is found but device_block is not. The second check breaks with id
      // equal to R.id.device_block, and the message ends with that resource's full name in
      // package:id/device_block form.
      id = R.id.brand_block;
      LinearLayoutCompat brandBlock = ViewBindings.findChildViewById(rootView, id);
      if (brandBlock == null) {
        break missingId;
      }

      id = R.id.device_block;
      LinearLayoutCompat deviceBlock = ViewBindings.findChildViewById(rootView, id);
      if (deviceBlock == null) {
        break missingId;
      }

      id = R.id.fl_icon_hero;
      FrameLayout flIconHero = ViewBindings.findChildViewById(rootView, id);
      if (flIconHero == null) {
        break missingId;
      }

      id = R.id.float_ball;
      ImageView floatBall = ViewBindings.findChildViewById(rootView, id);
      if (floatBall == null) {
        break missingId;
      }

      id = R.id.iv_external_tag;
      AppCompatImageView ivExternalTag = ViewBindings.findChildViewById(rootView, id);
      if (ivExternalTag == null) {
        break missingId;
      }

      id = R.id.ll_loading;
      ConstraintLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.tv_android_tag;
      AppCompatTextView tvAndroidTag = ViewBindings.findChildViewById(rootView, id);
      if (tvAndroidTag == null) {
        break missingId;
      }

      id = R.id.tv_brand_sub;
      AppCompatTextView tvBrandSub = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandSub == null) {
        break missingId;
      }

      id = R.id.tv_brand_title;
      AppCompatTextView tvBrandTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandTitle == null) {
        break missingId;
      }

      id = R.id.tv_enter_status;
      AppCompatTextView tvEnterStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterStatus == null) {
        break missingId;
      }

      id = R.id.tv_pad_code;
      AppCompatTextView tvPadCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPadCode == null) {
        break missingId;
      }

      id = R.id.tv_pad_name;
      AppCompatTextView tvPadName = ViewBindings.findChildViewById(rootView, id);
      if (tvPadName == null) {
        break missingId;
      }

      id = R.id.v_ring_inner;
      View vRingInner = ViewBindings.findChildViewById(rootView, id);
      if (vRingInner == null) {
        break missingId;
      }

      // This is the last required lookup. Reaching the return below proves that all fourteen views
      // were found under rootView.
      id = R.id.v_ring_outer;
      View vRingOuter = ViewBindings.findChildViewById(rootView, id);
      if (vRingOuter == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a FrameLayout. That
      // failure is separate from the missing-view path.
      return new DialogFullScreenLoadingPopupBinding((FrameLayout) rootView, brandBlock, deviceBlock,
          flIconHero, floatBall, ivExternalTag, llLoading, tvAndroidTag, tvBrandSub, tvBrandTitle,
          tvEnterStatus, tvPadCode, tvPadName, vRingInner, vRingOuter);
    }
    // getResourceName turns the int id into a readable resource name for the message. Binding
    // fails with a NullPointerException rather than returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
