/*
 * Binds a cloud-space usage layout that is inflated directly into a caller-supplied parent. It
 * exposes twelve child views: text views, a progress bar, an image view and several container
 * layouts. inflate requires a non-null parent, attaches the layout to it, and binds the parent, so
 * getRoot returns the parent. bind looks up each child under the root in a fixed order and either
 * returns the binding or throws with the resource name of the first id it could not find. Nothing
 * here sets text or progress; callers fill the exposed views after binding.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutCloudSpaceUsageBinding implements ViewBinding {
  /**
   * The view handed to bind. Through inflate this is the caller's parent, so removing or hiding
   * getRoot affects that container and anything else in it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView addStorage;

  @NonNull
  public final ConstraintLayout clBuyStorage;

  @NonNull
  public final ProgressBar cloudSpaceProgress;

  @NonNull
  public final AppCompatImageView ivStorageTip;

  /**
   * Both this and llCloudSpacePurchasedAgreementHidden are required. A layout lacking either makes
   * bind throw, whatever the views' visibility.
   */
  @NonNull
  public final LinearLayoutCompat llCloudSpacePurchasedAgreement;

  @NonNull
  public final LinearLayout llCloudSpacePurchasedAgreementHidden;

  @NonNull
  public final LinearLayoutCompat llProgressText;

  @NonNull
  public final TextView tvChipAppSize;

  @NonNull
  public final TextView tvChipFileSize;

  @NonNull
  public final TextView tvChipImageSize;

  @NonNull
  public final AppCompatTextView tvSpaceRemaining;

  @NonNull
  public final AppCompatTextView tvUsedSpace;

  private LayoutCloudSpaceUsageBinding(@NonNull View rootView,
      @NonNull AppCompatTextView addStorage, @NonNull ConstraintLayout clBuyStorage,
      @NonNull ProgressBar cloudSpaceProgress, @NonNull AppCompatImageView ivStorageTip,
      @NonNull LinearLayoutCompat llCloudSpacePurchasedAgreement,
      @NonNull LinearLayout llCloudSpacePurchasedAgreementHidden,
      @NonNull LinearLayoutCompat llProgressText, @NonNull TextView tvChipAppSize,
      @NonNull TextView tvChipFileSize, @NonNull TextView tvChipImageSize,
      @NonNull AppCompatTextView tvSpaceRemaining, @NonNull AppCompatTextView tvUsedSpace) {
    this.rootView = rootView;
    this.addStorage = addStorage;
    this.clBuyStorage = clBuyStorage;
    this.cloudSpaceProgress = cloudSpaceProgress;
    this.ivStorageTip = ivStorageTip;
    this.llCloudSpacePurchasedAgreement = llCloudSpacePurchasedAgreement;
    this.llCloudSpacePurchasedAgreementHidden = llCloudSpacePurchasedAgreementHidden;
    this.llProgressText = llProgressText;
    this.tvChipAppSize = tvChipAppSize;
    this.tvChipFileSize = tvChipFileSize;
    this.tvChipImageSize = tvChipImageSize;
    this.tvSpaceRemaining = tvSpaceRemaining;
    this.tvUsedSpace = tvUsedSpace;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudSpaceUsageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This explicit check is needed because the annotation does not enforce non-null at runtime.
    // It throws before any view is inflated, so the parent is left unchanged.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent as root attaches the inflated views to it, which is why bind can then search
    // parent for them.
    inflater.inflate(R.layout.layout_cloud_space_usage, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutCloudSpaceUsageBinding bind(@NonNull View rootView) {
    // Holds the id under lookup. After a break it is the missing one, and it is turned into its
    // resource name below.
    int id;
    missingId: {
      // The twelve lookups run in this order and stop at the first null, so only the earliest
      // missing view is reported even if several are absent. For example, with both add_storage
      // and tv_used_space missing, the message names add_storage.
      id = R.id.add_storage;
      AppCompatTextView addStorage = ViewBindings.findChildViewById(rootView, id);
      if (addStorage == null) {
        break missingId;
      }

      id = R.id.cl_buy_storage;
      // The generic lookup is cast to ConstraintLayout on assignment. If the view with this id has
      // another type, this throws ClassCastException rather than the missing-id exception.
      ConstraintLayout clBuyStorage = ViewBindings.findChildViewById(rootView, id);
      if (clBuyStorage == null) {
        break missingId;
      }

      id = R.id.cloud_space_progress;
      ProgressBar cloudSpaceProgress = ViewBindings.findChildViewById(rootView, id);
      if (cloudSpaceProgress == null) {
        break missingId;
      }

      id = R.id.iv_storage_tip;
      AppCompatImageView ivStorageTip = ViewBindings.findChildViewById(rootView, id);
      if (ivStorageTip == null) {
        break missingId;
      }

      id = R.id.ll_cloud_space_purchased_agreement;
      LinearLayoutCompat llCloudSpacePurchasedAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llCloudSpacePurchasedAgreement == null) {
        break missingId;
      }

      id = R.id.ll_cloud_space_purchased_agreement_hidden;
      LinearLayout llCloudSpacePurchasedAgreementHidden = ViewBindings.findChildViewById(rootView, id);
      if (llCloudSpacePurchasedAgreementHidden == null) {
        break missingId;
      }

      id = R.id.ll_progress_text;
      LinearLayoutCompat llProgressText = ViewBindings.findChildViewById(rootView, id);
      if (llProgressText == null) {
        break missingId;
      }

      id = R.id.tv_chip_app_size;
      TextView tvChipAppSize = ViewBindings.findChildViewById(rootView, id);
      if (tvChipAppSize == null) {
        break missingId;
      }

      id = R.id.tv_chip_file_size;
      TextView tvChipFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvChipFileSize == null) {
        break missingId;
      }

      id = R.id.tv_chip_image_size;
      TextView tvChipImageSize = ViewBindings.findChildViewById(rootView, id);
      if (tvChipImageSize == null) {
        break missingId;
      }

      id = R.id.tv_space_remaining;
      AppCompatTextView tvSpaceRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvSpaceRemaining == null) {
        break missingId;
      }

      id = R.id.tv_used_space;
      AppCompatTextView tvUsedSpace = ViewBindings.findChildViewById(rootView, id);
      if (tvUsedSpace == null) {
        break missingId;
      }

      // No cast is applied to rootView, so the binding accepts whatever View type the caller
      // passed.
      return new LayoutCloudSpaceUsageBinding(rootView, addStorage, clBuyStorage, cloudSpaceProgress,
          ivStorageTip, llCloudSpacePurchasedAgreement, llCloudSpacePurchasedAgreementHidden,
          llProgressText, tvChipAppSize, tvChipFileSize, tvChipImageSize, tvSpaceRemaining,
          tvUsedSpace);
    }
    // getResourceName gives a package:type/entry form, so the message names the id rather than
    // giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
