/*
 * Binds a layout whose contents are inflated straight into a caller-supplied parent, exposing two
 * image views and four text views found under that parent. inflate attaches the layout to the
 * parent, then binds the parent itself. The resulting root is therefore the parent, not a view
 * created from this layout. bind works on any View and throws, naming the first required id it
 * cannot find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutCloudSpaceExpandBinding implements ViewBinding {
  /**
   * Whatever view was passed to bind. After inflate this is the parent ViewGroup, so getRoot
   * returns the container rather than a view created from this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView ivExplanationTip;

  @NonNull
  public final AppCompatImageView ivRenewalTip;

  @NonNull
  public final AppCompatTextView tvCloudSpaceExplanation;

  @NonNull
  public final AppCompatTextView tvCloudSpaceFailureTime;

  @NonNull
  public final AppCompatTextView tvCloudSpacePurchased;

  @NonNull
  public final AppCompatTextView tvCloudSpaceRenewal;

  private LayoutCloudSpaceExpandBinding(@NonNull View rootView,
      @NonNull AppCompatImageView ivExplanationTip, @NonNull AppCompatImageView ivRenewalTip,
      @NonNull AppCompatTextView tvCloudSpaceExplanation,
      @NonNull AppCompatTextView tvCloudSpaceFailureTime,
      @NonNull AppCompatTextView tvCloudSpacePurchased,
      @NonNull AppCompatTextView tvCloudSpaceRenewal) {
    this.rootView = rootView;
    this.ivExplanationTip = ivExplanationTip;
    this.ivRenewalTip = ivRenewalTip;
    this.tvCloudSpaceExplanation = tvCloudSpaceExplanation;
    this.tvCloudSpaceFailureTime = tvCloudSpaceFailureTime;
    this.tvCloudSpacePurchased = tvCloudSpacePurchased;
    this.tvCloudSpaceRenewal = tvCloudSpaceRenewal;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudSpaceExpandBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation alone does not stop a null argument. This check fails fast, with a
    // message naming the parameter, before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent because parent is non-null, so the views are
    // already in the parent when bind searches it.
    inflater.inflate(R.layout.layout_cloud_space_expand, parent);
    // Binding the parent rather than a returned view is what lets the lookups find the newly added
    // children.
    return bind(parent);
  }

  @NonNull
  public static LayoutCloudSpaceExpandBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go in a fixed order, and the first null breaks out with id still set to that
      // lookup's id.
      id = R.id.iv_explanation_tip;
      AppCompatImageView ivExplanationTip = ViewBindings.findChildViewById(rootView, id);
      if (ivExplanationTip == null) {
        break missingId;
      }

      id = R.id.iv_renewal_tip;
      AppCompatImageView ivRenewalTip = ViewBindings.findChildViewById(rootView, id);
      if (ivRenewalTip == null) {
        break missingId;
      }

      id = R.id.tv_cloud_space_explanation;
      AppCompatTextView tvCloudSpaceExplanation = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudSpaceExplanation == null) {
        break missingId;
      }

      id = R.id.tv_cloud_space_failure_time;
      AppCompatTextView tvCloudSpaceFailureTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudSpaceFailureTime == null) {
        break missingId;
      }

      id = R.id.tv_cloud_space_purchased;
      AppCompatTextView tvCloudSpacePurchased = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudSpacePurchased == null) {
        break missingId;
      }

      id = R.id.tv_cloud_space_renewal;
      AppCompatTextView tvCloudSpaceRenewal = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudSpaceRenewal == null) {
        break missingId;
      }

      // No cast is made, so any View type is accepted as the root.
      return new LayoutCloudSpaceExpandBinding(rootView, ivExplanationTip, ivRenewalTip,
          tvCloudSpaceExplanation, tvCloudSpaceFailureTime, tvCloudSpacePurchased,
          tvCloudSpaceRenewal);
    }
    // For example, if tv_cloud_space_purchased alone is missing, the message ends with the name
    // for R.id.tv_cloud_space_purchased.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
