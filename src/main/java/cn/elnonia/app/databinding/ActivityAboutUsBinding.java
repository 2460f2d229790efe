/*
 * Wraps a view tree inflated from R.layout.activity_about_us so callers reach its twenty-two
 * required child views through typed final fields instead of repeated ID lookups. Both inflate
 * overloads turn the layout resource into a tree and hand its root to bind, and bind also accepts
 * a tree inflated elsewhere. bind looks up every required child beneath the root in a fixed order.
 * It calls the private constructor only when all lookups succeed, so a returned binding never
 * holds a null field. If any lookup fails, no binding is returned and the call ends in a
 * NullPointerException naming the resource ID that was not found.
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

public final class ActivityAboutUsBinding implements ViewBinding {
  /**
   * The root of the bound tree is kept private and reached through getRoot, typed as the same
   * ConstraintLayout that bind casts the incoming root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field here is assigned once in the constructor and stays non-null for the life of
   * the binding, because bind constructs only after every lookup has returned a view.
   */
  @NonNull
  public final LinearLayout actionCard;

  @NonNull
  public final ConstraintLayout checkUpdate;

  @NonNull
  public final ConstraintLayout clExempt;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final LinearLayout infoCard;

  @NonNull
  public final ImageView ivCheckUpdateArrow;

  @NonNull
  public final ImageView ivExemptArrow;

  @NonNull
  public final ImageView ivPrivacyArrow;

  @NonNull
  public final ImageView ivUserArrow;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout privacyPolicy;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvBuildTime;

  @NonNull
  public final TextView tvCheckUpdateTitle;

  @NonNull
  public final TextView tvExemptTitle;

  @NonNull
  public final TextView tvPrivacyTitle;

  @NonNull
  public final TextView tvUpdateState;

  @NonNull
  public final TextView tvUserTitle;

  @NonNull
  public final ConstraintLayout userAgreement;

  @NonNull
  public final TextView versionName;

  /**
   * Private, so bind is the only way to create an instance; the constructor stores its arguments
   * without checking them and relies on bind's null checks and on the argument order matching the
   * field list.
   */
  private ActivityAboutUsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionCard, @NonNull ConstraintLayout checkUpdate,
      @NonNull ConstraintLayout clExempt, @NonNull ImageView iconBackIcon,
      @NonNull LinearLayout infoCard, @NonNull ImageView ivCheckUpdateArrow,
      @NonNull ImageView ivExemptArrow, @NonNull ImageView ivPrivacyArrow,
      @NonNull ImageView ivUserArrow, @NonNull ImageView logo,
      @NonNull ConstraintLayout privacyPolicy, @NonNull LinearLayout titleContainer,
      @NonNull TextView titleText, @NonNull TextView tvAppName, @NonNull TextView tvBuildTime,
      @NonNull TextView tvCheckUpdateTitle, @NonNull TextView tvExemptTitle,
      @NonNull TextView tvPrivacyTitle, @NonNull TextView tvUpdateState,
      @NonNull TextView tvUserTitle, @NonNull ConstraintLayout userAgreement,
      @NonNull TextView versionName) {
    this.rootView = rootView;
    this.actionCard = actionCard;
    this.checkUpdate = checkUpdate;
    this.clExempt = clExempt;
    this.iconBackIcon = iconBackIcon;
    this.infoCard = infoCard;
    this.ivCheckUpdateArrow = ivCheckUpdateArrow;
    this.ivExemptArrow = ivExemptArrow;
    this.ivPrivacyArrow = ivPrivacyArrow;
    this.ivUserArrow = ivUserArrow;
    this.logo = logo;
    this.privacyPolicy = privacyPolicy;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
    this.tvAppName = tvAppName;
    this.tvBuildTime = tvBuildTime;
    this.tvCheckUpdateTitle = tvCheckUpdateTitle;
    this.tvExemptTitle = tvExemptTitle;
    this.tvPrivacyTitle = tvPrivacyTitle;
    this.tvUpdateState = tvUpdateState;
    this.tvUserTitle = tvUserTitle;
    this.userAgreement = userAgreement;
    this.versionName = versionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; with no container given, the inflater has no
    // parent from which to build layout parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater uses it only to produce the
    // root's layout parameters; attaching, when requested, happens separately below.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly;
    // with false the parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so a missing child still throws even though the root
    // has already been added to the parent.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout and which holds all twenty-two required IDs
   * beneath it, whether it was inflated by the methods above or elsewhere.
   */
  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so when a lookup returns null and control breaks out of
    // this labelled block, id still holds the ID that failed and the remaining lookups are
    // skipped. For example, if logo is absent, the block ends at that check and the error names
    // R.id.logo, even if later IDs are also missing.
    missingId: {
      id = R.id.action_card;
      // findChildViewById searches the views beneath rootView and returns null rather than
      // throwing when the ID is absent, which is what each break relies on.
      LinearLayout actionCard = ViewBindings.findChildViewById(rootView, id);
      if (actionCard == null) {
        break missingId;
      }

      id = R.id.check_update;
      ConstraintLayout checkUpdate = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.cl_exempt;
      ConstraintLayout clExempt = ViewBindings.findChildViewById(rootView, id);
      if (clExempt == null) {
        break missingId;
      }

      id = R.id.icon_back_icon;
      ImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.info_card;
      LinearLayout infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.iv_check_update_arrow;
      ImageView ivCheckUpdateArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckUpdateArrow == null) {
        break missingId;
      }

      id = R.id.iv_exempt_arrow;
      ImageView ivExemptArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivExemptArrow == null) {
        break missingId;
      }

      id = R.id.iv_privacy_arrow;
      ImageView ivPrivacyArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyArrow == null) {
        break missingId;
      }

      id = R.id.iv_user_arrow;
      ImageView ivUserArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUserArrow == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      ConstraintLayout privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_build_time;
      TextView tvBuildTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBuildTime == null) {
        break missingId;
      }

      id = R.id.tv_check_update_title;
      TextView tvCheckUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckUpdateTitle == null) {
        break missingId;
      }

      id = R.id.tv_exempt_title;
      TextView tvExemptTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExemptTitle == null) {
        break missingId;
      }

      id = R.id.tv_privacy_title;
      TextView tvPrivacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyTitle == null) {
        break missingId;
      }

      id = R.id.tv_update_state;
      TextView tvUpdateState = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateState == null) {
        break missingId;
      }

      id = R.id.tv_user_title;
      TextView tvUserTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserTitle == null) {
        break missingId;
      }

      id = R.id.user_agreement;
      ConstraintLayout userAgreement = ViewBindings.findChildViewById(rootView, id);
      if (userAgreement == null) {
        break missingId;
      }

      id = R.id.version_name;
      TextView versionName = ViewBindings.findChildViewById(rootView, id);
      if (versionName == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded; the cast throws ClassCastException if the
      // given root is not a ConstraintLayout, even though all child lookups have already passed.
      return new ActivityAboutUsBinding((ConstraintLayout) rootView, actionCard, checkUpdate,
          clExempt, iconBackIcon, infoCard, ivCheckUpdateArrow, ivExemptArrow, ivPrivacyArrow,
          ivUserArrow, logo, privacyPolicy, titleContainer, titleText, tvAppName, tvBuildTime,
          tvCheckUpdateTitle, tvExemptTitle, tvPrivacyTitle, tvUpdateState, tvUserTitle,
          userAgreement, versionName);
    }
    // Turns the numeric ID left in id into its resource name for the message; getResourceName
    // throws Resources.NotFoundException if that ID cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no throws clause and the failure surfaces
    // at the bind or inflate call, with the resource name in its message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
