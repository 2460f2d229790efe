/*
 * Wraps the settings screen layout in a typed holder whose final fields point at each required
 * view, so callers reach them without repeated id lookups. An instance comes either from one of
 * the two inflate methods or from passing an already inflated root to bind. Both paths end in
 * bind, which resolves every id in a fixed order and passes the results to the private
 * constructor. The fields are set once there and never change, so an instance stays tied to one
 * view tree. If a required id cannot be found, construction stops with an exception that names
 * that id.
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

import com.kyleduo.switchbutton.SwitchButton;

/**
 * 设置页面ViewBinding类
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Top of the tree, returned by getRoot; bind casts the passed view to ConstraintLayout, so the
   * layout's root must be that type or a ClassCastException occurs.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout aboutUs;

  /**
   * Typed as plain View, so only View members are reachable through it; the same holds for the
   * other View-typed fields such as clExempt, saveGroup and privacyPolicy.
   */
  @NonNull
  public final View autoShutdown;

  /**
   * SwitchButton comes from the com.kyleduo.switchbutton library, not the platform widget set;
   * saveGroupButton and sbOldDrawer share that type.
   */
  @NonNull
  public final SwitchButton autoShutdownButton;

  @NonNull
  public final TextView changeAccount;

  @NonNull
  public final View clExempt;

  @NonNull
  public final ConstraintLayout clFloatBallSetting;

  @NonNull
  public final View clLoginHistory;

  @NonNull
  public final ConstraintLayout clOldDrawer;

  @NonNull
  public final ConstraintLayout disableAccount;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final ImageView ivDisableAccountChevron;

  @NonNull
  public final ImageView ivPhoneNumberChevron;

  @NonNull
  public final TextView logout;

  @NonNull
  public final View permissionManager;

  @NonNull
  public final ConstraintLayout personalInformation;

  @NonNull
  public final ConstraintLayout phoneNumberRow;

  @NonNull
  public final View privacyPolicy;

  @NonNull
  public final View saveGroup;

  @NonNull
  public final SwitchButton saveGroupButton;

  @NonNull
  public final SwitchButton sbOldDrawer;

  @NonNull
  public final LinearLayout settingsPanel;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvChangePassword;

  @NonNull
  public final TextView tvDisableAccount;

  @NonNull
  public final TextView tvFloatBallSetting;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvPhoneNumberInfo;

  @NonNull
  public final View userAgreement;

  /**
   * Private, so bind is the only way to build an instance; each argument is stored as given.
   * Arguments are positional and many share a type (View, TextView, ConstraintLayout), so a
   * swapped pair in the call from bind would still compile and quietly point a field at the wrong
   * view. Keep that call in step with this parameter list.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout aboutUs,
      @NonNull View autoShutdown, @NonNull SwitchButton autoShutdownButton,
      @NonNull TextView changeAccount, @NonNull View clExempt,
      @NonNull ConstraintLayout clFloatBallSetting, @NonNull View clLoginHistory,
      @NonNull ConstraintLayout clOldDrawer, @NonNull ConstraintLayout disableAccount,
      @NonNull ImageView iconBackIcon, @NonNull ImageView ivDisableAccountChevron,
      @NonNull ImageView ivPhoneNumberChevron, @NonNull TextView logout,
      @NonNull View permissionManager, @NonNull ConstraintLayout personalInformation,
      @NonNull ConstraintLayout phoneNumberRow, @NonNull View privacyPolicy,
      @NonNull View saveGroup, @NonNull SwitchButton saveGroupButton,
      @NonNull SwitchButton sbOldDrawer, @NonNull LinearLayout settingsPanel,
      @NonNull TextView titleText, @NonNull TextView tvAbout, @NonNull TextView tvChangePassword,
      @NonNull TextView tvDisableAccount, @NonNull TextView tvFloatBallSetting,
      @NonNull TextView tvPhoneNumber, @NonNull TextView tvPhoneNumberInfo,
      @NonNull View userAgreement) {
    this.rootView = rootView;
    this.aboutUs = aboutUs;
    this.autoShutdown = autoShutdown;
    this.autoShutdownButton = autoShutdownButton;
    this.changeAccount = changeAccount;
    this.clExempt = clExempt;
    this.clFloatBallSetting = clFloatBallSetting;
    this.clLoginHistory = clLoginHistory;
    this.clOldDrawer = clOldDrawer;
    this.disableAccount = disableAccount;
    this.iconBackIcon = iconBackIcon;
    this.ivDisableAccountChevron = ivDisableAccountChevron;
    this.ivPhoneNumberChevron = ivPhoneNumberChevron;
    this.logout = logout;
    this.permissionManager = permissionManager;
    this.personalInformation = personalInformation;
    this.phoneNumberRow = phoneNumberRow;
    this.privacyPolicy = privacyPolicy;
    this.saveGroup = saveGroup;
    this.saveGroupButton = saveGroupButton;
    this.sbOldDrawer = sbOldDrawer;
    this.settingsPanel = settingsPanel;
    this.titleText = titleText;
    this.tvAbout = tvAbout;
    this.tvChangePassword = tvChangePassword;
    this.tvDisableAccount = tvDisableAccount;
    this.tvFloatBallSetting = tvFloatBallSetting;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvPhoneNumberInfo = tvPhoneNumberInfo;
    this.userAgreement = userAgreement;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * container until the caller adds it somewhere.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, since parent.addView is
   * called on it directly.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent only supplies matching layout
    // parameters. Attaching happens separately below, after inflation and before bind.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Adds the root as the last child of parent; with attachToParent false the root is returned
    // detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds every required id, including one inflated elsewhere; the
   * view itself becomes the root.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that
    // failed.
    int id;
    // Labeled block used as a single failure exit. Each null result breaks to the code after the
    // block, while full success returns from inside, so the throw below runs only when a view is
    // missing.
    missingId: {
      id = R.id.about_us;
      // findChildViewById looks for the id among rootView's children and returns null when none
      // matches. If the view under this id has another class, the cast fails with
      // ClassCastException instead of yielding null.
      ConstraintLayout aboutUs = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutUs == null) {
        break missingId;
      }

      id = R.id.auto_shutdown;
      View autoShutdown = ViewBindings.findChildViewById(rootView, id);
      if (autoShutdown == null) {
        break missingId;
      }

      id = R.id.auto_shutdown_button;
      // No cast is written because the target type comes from the generic return of
      // findChildViewById; the same type check still happens at assignment.
      SwitchButton autoShutdownButton = ViewBindings.findChildViewById(rootView, id);
      if (autoShutdownButton == null) {
        break missingId;
      }

      id = R.id.change_account;
      TextView changeAccount = ViewBindings.findChildViewById(rootView, id);
      if (changeAccount == null) {
        break missingId;
      }

      id = R.id.cl_exempt;
      View clExempt = ViewBindings.findChildViewById(rootView, id);
      if (clExempt == null) {
        break missingId;
      }

      id = R.id.cl_float_ball_setting;
      ConstraintLayout clFloatBallSetting = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clFloatBallSetting == null) {
        break missingId;
      }

      id = R.id.cl_login_history;
      View clLoginHistory = ViewBindings.findChildViewById(rootView, id);
      if (clLoginHistory == null) {
        break missingId;
      }

      id = R.id.cl_old_drawer;
      ConstraintLayout clOldDrawer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clOldDrawer == null) {
        break missingId;
      }

      id = R.id.disable_account;
      ConstraintLayout disableAccount = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (disableAccount == null) {
        break missingId;
      }

      id = R.id.icon_back_icon;
      ImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.iv_disable_account_chevron;
      ImageView ivDisableAccountChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivDisableAccountChevron == null) {
        break missingId;
      }

      id = R.id.iv_phone_number_chevron;
      ImageView ivPhoneNumberChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoneNumberChevron == null) {
        break missingId;
      }

      // Lookup order decides which view is reported: if both logout and user_agreement are absent,
      // id holds R.id.logout at the break and only that one is named.
      id = R.id.logout;
      TextView logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.permission_manager;
      View permissionManager = ViewBindings.findChildViewById(rootView, id);
      if (permissionManager == null) {
        break missingId;
      }

      id = R.id.personal_information;
      ConstraintLayout personalInformation = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (personalInformation == null) {
        break missingId;
      }

      id = R.id.phone_number_row;
      ConstraintLayout phoneNumberRow = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberRow == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      View privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.save_group;
      View saveGroup = ViewBindings.findChildViewById(rootView, id);
      if (saveGroup == null) {
        break missingId;
      }

      id = R.id.save_group_button;
      SwitchButton saveGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (saveGroupButton == null) {
        break missingId;
      }

      id = R.id.sb_old_drawer;
      SwitchButton sbOldDrawer = ViewBindings.findChildViewById(rootView, id);
      if (sbOldDrawer == null) {
        break missingId;
      }

      id = R.id.settings_panel;
      LinearLayout settingsPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsPanel == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_about;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tv_change_password;
      TextView tvChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePassword == null) {
        break missingId;
      }

      id = R.id.tv_disable_account;
      TextView tvDisableAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvDisableAccount == null) {
        break missingId;
      }

      id = R.id.tv_float_ball_setting;
      TextView tvFloatBallSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatBallSetting == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_phone_number_info;
      TextView tvPhoneNumberInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumberInfo == null) {
        break missingId;
      }

      id = R.id.user_agreement;
      View userAgreement = ViewBindings.findChildViewById(rootView, id);
      if (userAgreement == null) {
        break missingId;
      }

      // Reached only after all 29 lookups succeeded, so every argument meets its non-null
      // annotation.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, aboutUs, autoShutdown,
          autoShutdownButton, changeAccount, clExempt, clFloatBallSetting, clLoginHistory,
          clOldDrawer, disableAccount, iconBackIcon, ivDisableAccountChevron, ivPhoneNumberChevron,
          logout, permissionManager, personalInformation, phoneNumberRow, privacyPolicy, saveGroup,
          saveGroupButton, sbOldDrawer, settingsPanel, titleText, tvAbout, tvChangePassword,
          tvDisableAccount, tvFloatBallSetting, tvPhoneNumber, tvPhoneNumberInfo, userAgreement);
    }
    // Example: if the tree lacks change_account, the first four lookups succeed and id is
    // R.id.change_account when the block is left. getResourceName then turns it into a name of the
    // form package:id/change_account.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view therefore fails here, at bind time, rather than later when a field
    // is first used. The message is the fixed prefix joined to that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
