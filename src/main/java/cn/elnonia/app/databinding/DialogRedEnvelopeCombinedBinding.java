/*
 * Binds the dialog_red_envelope_combined layout: thirteen views in all, made up of five images,
 * six containers typed as plain View, a coupon RecyclerView and a year text. inflate creates the
 * root and hands it to bind, which resolves each id in a fixed order. The binding is constructed
 * only when no view is missing; the first absent id is thrown as a NullPointerException naming it.
 * Views for the envelope and for the result are bound together, so the layout must contain all of
 * them for bind to succeed.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of dialog_red_envelope_combined. Once bind returns, every non-null field holds its view.
 */
public final class DialogRedEnvelopeCombinedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivEnvelopeButton;

  @NonNull
  public final ImageView ivRedCover;

  @NonNull
  public final ImageView ivTopBackground;

  /**
   * Plain View type, so the binding exposes no container-specific API and callers must cast if
   * they need one. The same holds for the next five View fields.
   */
  @NonNull
  public final View layoutOpenEnvelope;

  @NonNull
  public final View layoutResult;

  @NonNull
  public final View resultBodyWrap;

  @NonNull
  public final View resultBrandBar;

  @NonNull
  public final View resultStage;

  /**
   * A child found by id, distinct from rootView. The lookup in bind never matches the root itself,
   * so an id set on the root would make bind fail.
   */
  @NonNull
  public final View rootContainer;

  /**
   * Only the RecyclerView reference is held; this binding sets no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView rvCoupons;

  @NonNull
  public final TextView tvResultYear;

  /**
   * Private; bind supplies all fourteen arguments only after every lookup has succeeded.
   */
  private DialogRedEnvelopeCombinedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBottom, @NonNull ImageView ivClose, @NonNull ImageView ivEnvelopeButton,
      @NonNull ImageView ivRedCover, @NonNull ImageView ivTopBackground,
      @NonNull View layoutOpenEnvelope, @NonNull View layoutResult, @NonNull View resultBodyWrap,
      @NonNull View resultBrandBar, @NonNull View resultStage, @NonNull View rootContainer,
      @NonNull RecyclerView rvCoupons, @NonNull TextView tvResultYear) {
    this.rootView = rootView;
    this.ivBottom = ivBottom;
    this.ivClose = ivClose;
    this.ivEnvelopeButton = ivEnvelopeButton;
    this.ivRedCover = ivRedCover;
    this.ivTopBackground = ivTopBackground;
    this.layoutOpenEnvelope = layoutOpenEnvelope;
    this.layoutResult = layoutResult;
    this.resultBodyWrap = resultBodyWrap;
    this.resultBrandBar = resultBrandBar;
    this.resultStage = resultStage;
    this.rootContainer = rootContainer;
    this.rvCoupons = rvCoupons;
    this.tvResultYear = tvResultYear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRedEnvelopeCombinedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRedEnvelopeCombinedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; addView attaches it only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_red_envelope_combined, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRedEnvelopeCombinedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_bottom;
      ImageView ivBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivBottom == null) {
        break missingId;
      }

      // Shares R.id.ivClose with DialogAgreementConfirmBinding. The lookup is limited to this
      // root, so the two dialogs do not interfere.
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_envelope_button;
      ImageView ivEnvelopeButton = ViewBindings.findChildViewById(rootView, id);
      if (ivEnvelopeButton == null) {
        break missingId;
      }

      id = R.id.iv_red_cover;
      ImageView ivRedCover = ViewBindings.findChildViewById(rootView, id);
      if (ivRedCover == null) {
        break missingId;
      }

      id = R.id.iv_top_background;
      ImageView ivTopBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivTopBackground == null) {
        break missingId;
      }

      id = R.id.layout_open_envelope;
      // Declared as View, so any view class with this id is accepted. Unlike the typed lookups
      // above, this one cannot fail with ClassCastException.
      View layoutOpenEnvelope = ViewBindings.findChildViewById(rootView, id);
      if (layoutOpenEnvelope == null) {
        break missingId;
      }

      id = R.id.layout_result;
      View layoutResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult == null) {
        break missingId;
      }

      id = R.id.result_body_wrap;
      View resultBodyWrap = ViewBindings.findChildViewById(rootView, id);
      if (resultBodyWrap == null) {
        break missingId;
      }

      id = R.id.result_brand_bar;
      View resultBrandBar = ViewBindings.findChildViewById(rootView, id);
      if (resultBrandBar == null) {
        break missingId;
      }

      id = R.id.result_stage;
      View resultStage = ViewBindings.findChildViewById(rootView, id);
      if (resultStage == null) {
        break missingId;
      }

      id = R.id.root_container;
      View rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.rv_coupons;
      // Cast to RecyclerView at this assignment, so a different class with the same id throws
      // ClassCastException instead of the missing-view error.
      RecyclerView rvCoupons = ViewBindings.findChildViewById(rootView, id);
      if (rvCoupons == null) {
        break missingId;
      }

      id = R.id.tv_result_year;
      TextView tvResultYear = ViewBindings.findChildViewById(rootView, id);
      if (tvResultYear == null) {
        break missingId;
      }

      return new DialogRedEnvelopeCombinedBinding((ConstraintLayout) rootView, ivBottom, ivClose,
          ivEnvelopeButton, ivRedCover, ivTopBackground, layoutOpenEnvelope, layoutResult,
          resultBodyWrap, resultBrandBar, resultStage, rootContainer, rvCoupons, tvResultYear);
    }
    // id is whichever lookup broke out. For example, if twelve views are found and tv_result_year
    // is absent, the message names tv_result_year.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
