/*
 * Binds the views of the activity_authorization_renewal layout, including an included title bar,
 * to typed fields. Either inflate overload builds the tree and passes its root to bind. bind first
 * resolves the appbar container and wraps it in a CommonTitleLayoutBinding, then looks up eighteen
 * more required views by id. The first missing id ends the lookups with a NullPointerException
 * that names it. Otherwise all references go to the private constructor and stay fixed for the
 * object's life, with the top-level ConstraintLayout reached through getRoot.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * 授权续费页面
 */
public final class ActivityAuthorizationRenewalBinding implements ViewBinding {
  /**
   * Private layout root, exposed only via getRoot. Every other field is a view found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding object rather than a View. It is built from the view found under the
   * appbar id, and the title bar's own children are reached through it.
   */
  @NonNull
  public final CommonTitleLayoutBinding appbar;

  /**
   * Typed as CheckBox, so bind accepts only a CheckBox or a subclass under cb_agreement.
   */
  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final ConstraintLayout clForm;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvAgreementLink;

  @NonNull
  public final TextView tvAgreementPrefix;

  @NonNull
  public final TextView tvAuthRemain;

  @NonNull
  public final TextView tvAuthRemainLabel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceNameLabel;

  @NonNull
  public final TextView tvExpire;

  @NonNull
  public final TextView tvExpireLabel;

  @NonNull
  public final TextView tvNoticeContent;

  @NonNull
  public final TextView tvNoticeTitle;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPhoneLabel;

  @NonNull
  public final TextView tvRenewalDuration;

  @NonNull
  public final TextView tvRenewalDurationLabel;

  private ActivityAuthorizationRenewalBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull CheckBox cbAgreement,
      @NonNull ConstraintLayout clForm, @NonNull ImageView ivArrow,
      @NonNull TextView tvAgreementLink, @NonNull TextView tvAgreementPrefix,
      @NonNull TextView tvAuthRemain, @NonNull TextView tvAuthRemainLabel,
      @NonNull TextView tvConfirm, @NonNull TextView tvDeviceName,
      @NonNull TextView tvDeviceNameLabel, @NonNull TextView tvExpire,
      @NonNull TextView tvExpireLabel, @NonNull TextView tvNoticeContent,
      @NonNull TextView tvNoticeTitle, @NonNull TextView tvPhone,
      @NonNull TextView tvPhoneLabel, @NonNull TextView tvRenewalDuration,
      @NonNull TextView tvRenewalDurationLabel) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.cbAgreement = cbAgreement;
    this.clForm = clForm;
    this.ivArrow = ivArrow;
    this.tvAgreementLink = tvAgreementLink;
    this.tvAgreementPrefix = tvAgreementPrefix;
    this.tvAuthRemain = tvAuthRemain;
    this.tvAuthRemainLabel = tvAuthRemainLabel;
    this.tvConfirm = tvConfirm;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceNameLabel = tvDeviceNameLabel;
    this.tvExpire = tvExpire;
    this.tvExpireLabel = tvExpireLabel;
    this.tvNoticeContent = tvNoticeContent;
    this.tvNoticeTitle = tvNoticeTitle;
    this.tvPhone = tvPhone;
    this.tvPhoneLabel = tvPhoneLabel;
    this.tvRenewalDuration = tvRenewalDuration;
    this.tvRenewalDurationLabel = tvRenewalDurationLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters are left unresolved until the caller
   * places the view in a container.
   */
  @NonNull
  public static ActivityAuthorizationRenewalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthorizationRenewalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied only so layout parameters can be generated. Attaching is done by hand
    // below, so that inflate returns the layout root that bind expects, not the parent.
    View root = inflater.inflate(R.layout.activity_authorization_renewal, parent, false);
    // A true attachToParent needs a non-null parent; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthorizationRenewalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Ids are tried in alphabetical order, and id is updated before each search, so a break always
    // leaves it on the view that was not found.
    missingId: {
      id = R.id.appbar;
      // Looked up as a plain View because this view is not stored directly; it is handed to
      // CommonTitleLayoutBinding instead.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested bind runs before cb_agreement is checked and sees only the appbar subtree. If
      // it throws, that happens ahead of any missing-view error for the later ids.
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.cl_form;
      ConstraintLayout clForm = ViewBindings.findChildViewById(rootView, id);
      if (clForm == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tv_agreement_link;
      TextView tvAgreementLink = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementLink == null) {
        break missingId;
      }

      id = R.id.tv_agreement_prefix;
      TextView tvAgreementPrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementPrefix == null) {
        break missingId;
      }

      id = R.id.tv_auth_remain;
      TextView tvAuthRemain = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthRemain == null) {
        break missingId;
      }

      id = R.id.tv_auth_remain_label;
      TextView tvAuthRemainLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthRemainLabel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_name_label;
      TextView tvDeviceNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceNameLabel == null) {
        break missingId;
      }

      id = R.id.tv_expire;
      TextView tvExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvExpire == null) {
        break missingId;
      }

      id = R.id.tv_expire_label;
      TextView tvExpireLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireLabel == null) {
        break missingId;
      }

      id = R.id.tv_notice_content;
      TextView tvNoticeContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeContent == null) {
        break missingId;
      }

      id = R.id.tv_notice_title;
      TextView tvNoticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeTitle == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_phone_label;
      TextView tvPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneLabel == null) {
        break missingId;
      }

      id = R.id.tv_renewal_duration;
      TextView tvRenewalDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewalDuration == null) {
        break missingId;
      }

      id = R.id.tv_renewal_duration_label;
      TextView tvRenewalDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewalDurationLabel == null) {
        break missingId;
      }

      // Reached only after all nineteen ids resolved, counting appbar. The cast needs the layout
      // root to be a ConstraintLayout, or ClassCastException is thrown here.
      return new ActivityAuthorizationRenewalBinding((ConstraintLayout) rootView, binding_appbar,
          cbAgreement, clForm, ivArrow, tvAgreementLink, tvAgreementPrefix, tvAuthRemain,
          tvAuthRemainLabel, tvConfirm, tvDeviceName, tvDeviceNameLabel, tvExpire, tvExpireLabel,
          tvNoticeContent, tvNoticeTitle, tvPhone, tvPhoneLabel, tvRenewalDuration,
          tvRenewalDurationLabel);
    }
    // Example: if cl_form is missing while appbar and cb_agreement were found, id still holds
    // R.id.cl_form, and the message ends with a name of the form package:id/cl_form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
