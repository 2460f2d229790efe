/*
 * Binds layout_viewing_popup, whose root is a LinearLayoutCompat rather than a ConstraintLayout.
 * There are five entries, four, nine, penetrate, single and sixteen, each with a container, an
 * image view and a text view sharing its name suffix, for fifteen bound children. bind finds all
 * image views first, then all containers, then all text views, each group in alphabetical order.
 * It throws at the first absent id, and both inflate overloads funnel into it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of layout_viewing_popup. Once bind returns, every non-null field holds its view.
 */
public final class LayoutViewingPopupBinding implements ViewBinding {
  /**
   * Typed as LinearLayoutCompat, so getRoot returns that type and the cast in bind requires it.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView ivFour;

  @NonNull
  public final AppCompatImageView ivNine;

  @NonNull
  public final AppCompatImageView ivPenetrate;

  @NonNull
  public final AppCompatImageView ivSingle;

  @NonNull
  public final AppCompatImageView ivSixteen;

  /**
   * The ll_ fields are containers found beneath the root, distinct from it even though they share
   * its class.
   */
  @NonNull
  public final LinearLayoutCompat llFour;

  @NonNull
  public final LinearLayoutCompat llNine;

  @NonNull
  public final LinearLayoutCompat llPenetrate;

  @NonNull
  public final LinearLayoutCompat llSingle;

  @NonNull
  public final LinearLayoutCompat llSixteen;

  @NonNull
  public final AppCompatTextView tvFour;

  @NonNull
  public final AppCompatTextView tvNine;

  @NonNull
  public final AppCompatTextView tvPenetrate;

  @NonNull
  public final AppCompatTextView tvSingle;

  @NonNull
  public final AppCompatTextView tvSixteen;

  /**
   * Takes the root plus fifteen children, in the same group order bind uses: images, then
   * containers, then texts.
   */
  private LayoutViewingPopupBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView ivFour, @NonNull AppCompatImageView ivNine,
      @NonNull AppCompatImageView ivPenetrate, @NonNull AppCompatImageView ivSingle,
      @NonNull AppCompatImageView ivSixteen, @NonNull LinearLayoutCompat llFour,
      @NonNull LinearLayoutCompat llNine, @NonNull LinearLayoutCompat llPenetrate,
      @NonNull LinearLayoutCompat llSingle, @NonNull LinearLayoutCompat llSixteen,
      @NonNull AppCompatTextView tvFour, @NonNull AppCompatTextView tvNine,
      @NonNull AppCompatTextView tvPenetrate, @NonNull AppCompatTextView tvSingle,
      @NonNull AppCompatTextView tvSixteen) {
    this.rootView = rootView;
    this.ivFour = ivFour;
    this.ivNine = ivNine;
    this.ivPenetrate = ivPenetrate;
    this.ivSingle = ivSingle;
    this.ivSixteen = ivSixteen;
    this.llFour = llFour;
    this.llNine = llNine;
    this.llPenetrate = llPenetrate;
    this.llSingle = llSingle;
    this.llSixteen = llSixteen;
    this.tvFour = tvFour;
    this.tvNine = tvNine;
    this.tvPenetrate = tvPenetrate;
    this.tvSingle = tvSingle;
    this.tvSixteen = tvSixteen;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewingPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the popup content is created unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the popup's own root even when a parent is given;
    // the parent only shapes layout params. If attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.layout_viewing_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewingPopupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // id is reassigned before every lookup, so after a break it identifies exactly which of the
      // fifteen views was absent.
      id = R.id.iv_four;
      AppCompatImageView ivFour = ViewBindings.findChildViewById(rootView, id);
      if (ivFour == null) {
        break missingId;
      }

      id = R.id.iv_nine;
      AppCompatImageView ivNine = ViewBindings.findChildViewById(rootView, id);
      if (ivNine == null) {
        break missingId;
      }

      id = R.id.iv_penetrate;
      AppCompatImageView ivPenetrate = ViewBindings.findChildViewById(rootView, id);
      if (ivPenetrate == null) {
        break missingId;
      }

      id = R.id.iv_single;
      AppCompatImageView ivSingle = ViewBindings.findChildViewById(rootView, id);
      if (ivSingle == null) {
        break missingId;
      }

      id = R.id.iv_sixteen;
      AppCompatImageView ivSixteen = ViewBindings.findChildViewById(rootView, id);
      if (ivSixteen == null) {
        break missingId;
      }

      // Containers are checked only after all five image views succeed, so a missing iv_ entry is
      // reported before any ll_ entry.
      id = R.id.ll_four;
      LinearLayoutCompat llFour = ViewBindings.findChildViewById(rootView, id);
      if (llFour == null) {
        break missingId;
      }

      id = R.id.ll_nine;
      LinearLayoutCompat llNine = ViewBindings.findChildViewById(rootView, id);
      if (llNine == null) {
        break missingId;
      }

      id = R.id.ll_penetrate;
      LinearLayoutCompat llPenetrate = ViewBindings.findChildViewById(rootView, id);
      if (llPenetrate == null) {
        break missingId;
      }

      id = R.id.ll_single;
      LinearLayoutCompat llSingle = ViewBindings.findChildViewById(rootView, id);
      if (llSingle == null) {
        break missingId;
      }

      id = R.id.ll_sixteen;
      LinearLayoutCompat llSixteen = ViewBindings.findChildViewById(rootView, id);
      if (llSixteen == null) {
        break missingId;
      }

      // Text views come last; a layout lacking only tv_sixteen fails after fourteen successful
      // lookups.
      id = R.id.tv_four;
      AppCompatTextView tvFour = ViewBindings.findChildViewById(rootView, id);
      if (tvFour == null) {
        break missingId;
      }

      id = R.id.tv_nine;
      AppCompatTextView tvNine = ViewBindings.findChildViewById(rootView, id);
      if (tvNine == null) {
        break missingId;
      }

      id = R.id.tv_penetrate;
      AppCompatTextView tvPenetrate = ViewBindings.findChildViewById(rootView, id);
      if (tvPenetrate == null) {
        break missingId;
      }

      id = R.id.tv_single;
      AppCompatTextView tvSingle = ViewBindings.findChildViewById(rootView, id);
      if (tvSingle == null) {
        break missingId;
      }

      id = R.id.tv_sixteen;
      AppCompatTextView tvSixteen = ViewBindings.findChildViewById(rootView, id);
      if (tvSixteen == null) {
        break missingId;
      }

      // The cast to LinearLayoutCompat throws ClassCastException if the layout root is any other
      // type, including ConstraintLayout.
      return new LayoutViewingPopupBinding((LinearLayoutCompat) rootView, ivFour, ivNine,
          ivPenetrate, ivSingle, ivSixteen, llFour, llNine, llPenetrate, llSingle, llSixteen,
          tvFour, tvNine, tvPenetrate, tvSingle, tvSixteen);
    }
    // Example: if every view but ll_nine is present, the lookups break after the five image views
    // and ll_four, so the message names ll_nine.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
