/*
 * Wraps the views of the item_home_cvm layout so callers get typed, non-null references instead of
 * repeating view lookups. Callers either inflate the layout through one of the inflate overloads,
 * which both end in bind, or pass an already inflated root straight to bind. bind resolves every
 * required child id in a fixed order and calls the private constructor only once all of them are
 * found, storing each view in a final field. A missing id aborts with an exception naming that id.
 * The root must be a CvmCardLayout, since bind casts it and getRoot returns it with that type.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;
import cn.elnonia.app.widget.CvmCardLayout;
import cn.elnonia.app.widget.CvmPreviewCard;
import cn.elnonia.app.widget.CvmScreenshotView;
import cn.elnonia.app.workshop.workflow.RingProgressView;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemHomeCvmBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is typed as CvmCardLayout because bind casts the layout root
   * to that class, so a layout whose top element is of another class fails with ClassCastException
   * in bind.
   */
  @NonNull
  private final CvmCardLayout rootView;

  @NonNull
  public final ImageView androidLogo;

  @NonNull
  public final LinearLayout androidVersionContainer;

  @NonNull
  public final TextView bootText;

  @NonNull
  public final AppCompatButton btnRenewMonth;

  @NonNull
  public final ConstraintLayout clBatchSelected;

  @NonNull
  public final ConstraintLayout clItemHomeCvmRoot;

  /**
   * The cl prefix does not match the type here: bind assigns this id to a LinearLayoutCompat, so
   * the layout must declare that class or a subclass for the lookup to succeed.
   */
  @NonNull
  public final LinearLayoutCompat clTimeRemainingMonth;

  @NonNull
  public final ConstraintLayout clWorkshopTaskStatus;

  /**
   * Custom widget type. Like every field, its declared class must match what the layout inflates
   * for this id, or bind throws ClassCastException at the assignment rather than reporting a
   * missing view.
   */
  @NonNull
  public final CvmPreviewCard cvmPreviewCard;

  @NonNull
  public final TextView deviceMaintainDuration;

  @NonNull
  public final LinearLayout deviceMaintainLayout;

  @NonNull
  public final FrameLayout flItemHomeCvmError;

  @NonNull
  public final FrameLayout flItemHomeCvmRefresh;

  @NonNull
  public final FrameLayout flWorkshopTaskProgress;

  @NonNull
  public final ImageView ivBatchSelect;

  @NonNull
  public final ImageView ivItemHomeCvmError;

  @NonNull
  public final ImageView ivItemHomeCvmMenu;

  @NonNull
  public final ImageView ivItemHomeCvmRefresh;

  /**
   * The iv prefix notwithstanding, this is a CvmScreenshotView, and callers get that class's API
   * directly without casting.
   */
  @NonNull
  public final CvmScreenshotView ivItemHomeCvmScreenshot;

  @NonNull
  public final LinearLayout llItemHomeCvmShutdown;

  /**
   * This and lottieRecoverView are separate LottieAnimationView instances with distinct ids; bind
   * resolves each on its own, so either one missing aborts binding.
   */
  @NonNull
  public final LottieAnimationView lottieBackUpView;

  @NonNull
  public final LottieAnimationView lottieRecoverView;

  /**
   * Typed as RingProgressView, so the layout entry for ring_workshop_task_progress must inflate to
   * that class.
   */
  @NonNull
  public final RingProgressView ringWorkshopTaskProgress;

  /**
   * Held as a plain View, so bind accepts any view class for space_1 and only its presence is
   * checked.
   */
  @NonNull
  public final View space1;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvGrantState;

  /**
   * Despite the tv prefix, bind stores this id as a FrameLayout; code that uses it must treat it
   * as a container, not as a TextView.
   */
  @NonNull
  public final FrameLayout tvItemHomeCvmBoot;

  @NonNull
  public final TextView tvItemHomeCvmErrorNewDevice;

  @NonNull
  public final TextView tvItemHomeCvmErrorRetry;

  @NonNull
  public final TextView tvItemHomeCvmErrorTitle;

  /**
   * Declared as AppCompatTextView rather than TextView, so the view found for
   * tv_item_home_cvm_name must be that class or a subclass.
   */
  @NonNull
  public final AppCompatTextView tvItemHomeCvmName;

  @NonNull
  public final TextView tvItemHomeCvmRefreshMsg;

  @NonNull
  public final TextView tvItemHomeCvmRefreshTitle;

  @NonNull
  public final TextView tvItemHomeCvmTaskStatus;

  @NonNull
  public final TextView tvRenew;

  @NonNull
  public final TextView tvStatusConfigTip;

  @NonNull
  public final AppCompatTextView tvStrongTitleMonth;

  @NonNull
  public final AppCompatTextView tvTimeRemainingMonth;

  @NonNull
  public final TextView tvWorkshopTaskProgress;

  @NonNull
  public final TextView tvWorkshopTaskState;

  @NonNull
  public final TextView tvWorkshopTaskSubtitle;

  @NonNull
  public final TextView tvWorkshopTaskTitle;

  @NonNull
  public final View vItemHomeCvmBottomGradient;

  @NonNull
  public final View vItemHomeCvmTopGradient;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   * The constructor only assigns fields and does no lookups, so the 44 child references plus the
   * root stay fixed for the binding's lifetime.
   */
  private ItemHomeCvmBinding(@NonNull CvmCardLayout rootView, @NonNull ImageView androidLogo,
      @NonNull LinearLayout androidVersionContainer, @NonNull TextView bootText,
      @NonNull AppCompatButton btnRenewMonth, @NonNull ConstraintLayout clBatchSelected,
      @NonNull ConstraintLayout clItemHomeCvmRoot,
      @NonNull LinearLayoutCompat clTimeRemainingMonth,
      @NonNull ConstraintLayout clWorkshopTaskStatus, @NonNull CvmPreviewCard cvmPreviewCard,
      @NonNull TextView deviceMaintainDuration, @NonNull LinearLayout deviceMaintainLayout,
      @NonNull FrameLayout flItemHomeCvmError, @NonNull FrameLayout flItemHomeCvmRefresh,
      @NonNull FrameLayout flWorkshopTaskProgress, @NonNull ImageView ivBatchSelect,
      @NonNull ImageView ivItemHomeCvmError, @NonNull ImageView ivItemHomeCvmMenu,
      @NonNull ImageView ivItemHomeCvmRefresh,
      @NonNull CvmScreenshotView ivItemHomeCvmScreenshot,
      @NonNull LinearLayout llItemHomeCvmShutdown, @NonNull LottieAnimationView lottieBackUpView,
      @NonNull LottieAnimationView lottieRecoverView,
      @NonNull RingProgressView ringWorkshopTaskProgress, @NonNull View space1,
      @NonNull TextView tvDuration, @NonNull TextView tvGrantState,
      @NonNull FrameLayout tvItemHomeCvmBoot, @NonNull TextView tvItemHomeCvmErrorNewDevice,
      @NonNull TextView tvItemHomeCvmErrorRetry, @NonNull TextView tvItemHomeCvmErrorTitle,
      @NonNull AppCompatTextView tvItemHomeCvmName, @NonNull TextView tvItemHomeCvmRefreshMsg,
      @NonNull TextView tvItemHomeCvmRefreshTitle, @NonNull TextView tvItemHomeCvmTaskStatus,
      @NonNull TextView tvRenew, @NonNull TextView tvStatusConfigTip,
      @NonNull AppCompatTextView tvStrongTitleMonth,
      @NonNull AppCompatTextView tvTimeRemainingMonth, @NonNull TextView tvWorkshopTaskProgress,
      @NonNull TextView tvWorkshopTaskState, @NonNull TextView tvWorkshopTaskSubtitle,
      @NonNull TextView tvWorkshopTaskTitle, @NonNull View vItemHomeCvmBottomGradient,
      @NonNull View vItemHomeCvmTopGradient) {
    this.rootView = rootView;
    this.androidLogo = androidLogo;
    this.androidVersionContainer = androidVersionContainer;
    this.bootText = bootText;
    this.btnRenewMonth = btnRenewMonth;
    this.clBatchSelected = clBatchSelected;
    this.clItemHomeCvmRoot = clItemHomeCvmRoot;
    this.clTimeRemainingMonth = clTimeRemainingMonth;
    this.clWorkshopTaskStatus = clWorkshopTaskStatus;
    this.cvmPreviewCard = cvmPreviewCard;
    this.deviceMaintainDuration = deviceMaintainDuration;
    this.deviceMaintainLayout = deviceMaintainLayout;
    this.flItemHomeCvmError = flItemHomeCvmError;
    this.flItemHomeCvmRefresh = flItemHomeCvmRefresh;
    this.flWorkshopTaskProgress = flWorkshopTaskProgress;
    this.ivBatchSelect = ivBatchSelect;
    this.ivItemHomeCvmError = ivItemHomeCvmError;
    this.ivItemHomeCvmMenu = ivItemHomeCvmMenu;
    this.ivItemHomeCvmRefresh = ivItemHomeCvmRefresh;
    this.ivItemHomeCvmScreenshot = ivItemHomeCvmScreenshot;
    this.llItemHomeCvmShutdown = llItemHomeCvmShutdown;
    this.lottieBackUpView = lottieBackUpView;
    this.lottieRecoverView = lottieRecoverView;
    this.ringWorkshopTaskProgress = ringWorkshopTaskProgress;
    this.space1 = space1;
    this.tvDuration = tvDuration;
    this.tvGrantState = tvGrantState;
    this.tvItemHomeCvmBoot = tvItemHomeCvmBoot;
    this.tvItemHomeCvmErrorNewDevice = tvItemHomeCvmErrorNewDevice;
    this.tvItemHomeCvmErrorRetry = tvItemHomeCvmErrorRetry;
    this.tvItemHomeCvmErrorTitle = tvItemHomeCvmErrorTitle;
    this.tvItemHomeCvmName = tvItemHomeCvmName;
    this.tvItemHomeCvmRefreshMsg = tvItemHomeCvmRefreshMsg;
    this.tvItemHomeCvmRefreshTitle = tvItemHomeCvmRefreshTitle;
    this.tvItemHomeCvmTaskStatus = tvItemHomeCvmTaskStatus;
    this.tvRenew = tvRenew;
    this.tvStatusConfigTip = tvStatusConfigTip;
    this.tvStrongTitleMonth = tvStrongTitleMonth;
    this.tvTimeRemainingMonth = tvTimeRemainingMonth;
    this.tvWorkshopTaskProgress = tvWorkshopTaskProgress;
    this.tvWorkshopTaskState = tvWorkshopTaskState;
    this.tvWorkshopTaskSubtitle = tvWorkshopTaskSubtitle;
    this.tvWorkshopTaskTitle = tvWorkshopTaskTitle;
    this.vItemHomeCvmBottomGradient = vItemHomeCvmBottomGradient;
    this.vItemHomeCvmTopGradient = vItemHomeCvmTopGradient;
  }

  /**
   * Narrows ViewBinding's View return type to CvmCardLayout, letting callers use the card's own
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public CvmCardLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment. LayoutInflater then cannot build layout params from a
   * parent for the root element, so its layout_ attributes are dropped until a caller adds the
   * view to a container.
   */
  @NonNull
  public static ItemHomeCvmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the code calls parent.addView on
   * it directly. A null parent with attachToParent false behaves like the single-argument
   * overload.
   */
  @NonNull
  public static ItemHomeCvmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the call returns the layout root itself rather
    // than the parent. bind needs that root for its lookups. Passing parent still lets the root's
    // layout_ attributes be turned into layout params.
    View root = inflater.inflate(R.layout.item_home_cvm, parent, false);
    // Attaching happens only after inflation and before binding. If a required child is missing,
    // bind throws after the view has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds every required id, whether or not inflate produced it.
   * Lookups run in declaration order, and the first missing one stops the method, so later ids are
   * never checked.
   */
  @NonNull
  public static ItemHomeCvmBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed, which the message below reports.
    int id;
    // Each break missingId jumps past this block. The success path returns from inside it, so the
    // code after the block runs only on failure.
    missingId: {
      id = R.id.android_logo;
      // findChildViewById searches the views under rootView for this id. Its generic result is
      // cast to the variable's type at assignment, so a view with the right id but the wrong class
      // throws ClassCastException instead of being reported as missing.
      ImageView androidLogo = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view under the root carries this id. Every lookup below repeats
      // this check, and any one of them failing sends control past the block.
      if (androidLogo == null) {
        break missingId;
      }

      id = R.id.android_version_container;
      LinearLayout androidVersionContainer = ViewBindings.findChildViewById(rootView, id);
      if (androidVersionContainer == null) {
        break missingId;
      }

      // Example of the failure path: if android_logo and android_version_container resolve but
      // boot_text does not, id holds R.id.boot_text when the break runs, and the exception names
      // boot_text while btn_renew_month and later ids stay unchecked.
      id = R.id.boot_text;
      TextView bootText = ViewBindings.findChildViewById(rootView, id);
      if (bootText == null) {
        break missingId;
      }

      id = R.id.btn_renew_month;
      AppCompatButton btnRenewMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewMonth == null) {
        break missingId;
      }

      id = R.id.cl_batch_selected;
      ConstraintLayout clBatchSelected = ViewBindings.findChildViewById(rootView, id);
      if (clBatchSelected == null) {
        break missingId;
      }

      id = R.id.cl_item_home_cvm_root;
      ConstraintLayout clItemHomeCvmRoot = ViewBindings.findChildViewById(rootView, id);
      if (clItemHomeCvmRoot == null) {
        break missingId;
      }

      id = R.id.cl_time_remaining_month;
      LinearLayoutCompat clTimeRemainingMonth = ViewBindings.findChildViewById(rootView, id);
      if (clTimeRemainingMonth == null) {
        break missingId;
      }

      id = R.id.cl_workshop_task_status;
      ConstraintLayout clWorkshopTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (clWorkshopTaskStatus == null) {
        break missingId;
      }

      id = R.id.cvm_preview_card;
      CvmPreviewCard cvmPreviewCard = ViewBindings.findChildViewById(rootView, id);
      if (cvmPreviewCard == null) {
        break missingId;
      }

      id = R.id.device_maintain_duration;
      TextView deviceMaintainDuration = ViewBindings.findChildViewById(rootView, id);
      if (deviceMaintainDuration == null) {
        break missingId;
      }

      id = R.id.device_maintain_layout;
      LinearLayout deviceMaintainLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceMaintainLayout == null) {
        break missingId;
      }

      id = R.id.fl_item_home_cvm_error;
      FrameLayout flItemHomeCvmError = ViewBindings.findChildViewById(rootView, id);
      if (flItemHomeCvmError == null) {
        break missingId;
      }

      id = R.id.fl_item_home_cvm_refresh;
      FrameLayout flItemHomeCvmRefresh = ViewBindings.findChildViewById(rootView, id);
      if (flItemHomeCvmRefresh == null) {
        break missingId;
      }

      id = R.id.fl_workshop_task_progress;
      FrameLayout flWorkshopTaskProgress = ViewBindings.findChildViewById(rootView, id);
      if (flWorkshopTaskProgress == null) {
        break missingId;
      }

      id = R.id.iv_batch_select;
      ImageView ivBatchSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivBatchSelect == null) {
        break missingId;
      }

      id = R.id.iv_item_home_cvm_error;
      ImageView ivItemHomeCvmError = ViewBindings.findChildViewById(rootView, id);
      if (ivItemHomeCvmError == null) {
        break missingId;
      }

      id = R.id.iv_item_home_cvm_menu;
      ImageView ivItemHomeCvmMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivItemHomeCvmMenu == null) {
        break missingId;
      }

      id = R.id.iv_item_home_cvm_refresh;
      ImageView ivItemHomeCvmRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivItemHomeCvmRefresh == null) {
        break missingId;
      }

      id = R.id.iv_item_home_cvm_screenshot;
      // The variable type drives the cast described above, so the view at
      // iv_item_home_cvm_screenshot must be a CvmScreenshotView.
      CvmScreenshotView ivItemHomeCvmScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (ivItemHomeCvmScreenshot == null) {
        break missingId;
      }

      id = R.id.ll_item_home_cvm_shutdown;
      LinearLayout llItemHomeCvmShutdown = ViewBindings.findChildViewById(rootView, id);
      if (llItemHomeCvmShutdown == null) {
        break missingId;
      }

      id = R.id.lottie_back_up_view;
      LottieAnimationView lottieBackUpView = ViewBindings.findChildViewById(rootView, id);
      if (lottieBackUpView == null) {
        break missingId;
      }

      id = R.id.lottie_recover_view;
      LottieAnimationView lottieRecoverView = ViewBindings.findChildViewById(rootView, id);
      if (lottieRecoverView == null) {
        break missingId;
      }

      id = R.id.ring_workshop_task_progress;
      RingProgressView ringWorkshopTaskProgress = ViewBindings.findChildViewById(rootView, id);
      if (ringWorkshopTaskProgress == null) {
        break missingId;
      }

      id = R.id.space_1;
      // Typed as plain View, so this lookup can fail only through absence, never through a class
      // mismatch.
      View space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_grant_state;
      TextView tvGrantState = ViewBindings.findChildViewById(rootView, id);
      if (tvGrantState == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_boot;
      // Looked up as FrameLayout to match the field type, even though the id reads like a text
      // view's.
      FrameLayout tvItemHomeCvmBoot = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmBoot == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_error_new_device;
      TextView tvItemHomeCvmErrorNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmErrorNewDevice == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_error_retry;
      TextView tvItemHomeCvmErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmErrorRetry == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_error_title;
      TextView tvItemHomeCvmErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmErrorTitle == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_name;
      AppCompatTextView tvItemHomeCvmName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmName == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_refresh_msg;
      TextView tvItemHomeCvmRefreshMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmRefreshMsg == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_refresh_title;
      TextView tvItemHomeCvmRefreshTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmRefreshTitle == null) {
        break missingId;
      }

      id = R.id.tv_item_home_cvm_task_status;
      TextView tvItemHomeCvmTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvItemHomeCvmTaskStatus == null) {
        break missingId;
      }

      id = R.id.tv_renew;
      TextView tvRenew = ViewBindings.findChildViewById(rootView, id);
      if (tvRenew == null) {
        break missingId;
      }

      id = R.id.tv_status_config_tip;
      TextView tvStatusConfigTip = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusConfigTip == null) {
        break missingId;
      }

      id = R.id.tv_strong_title_month;
      AppCompatTextView tvStrongTitleMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvStrongTitleMonth == null) {
        break missingId;
      }

      id = R.id.tv_time_remaining_month;
      AppCompatTextView tvTimeRemainingMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeRemainingMonth == null) {
        break missingId;
      }

      id = R.id.tv_workshop_task_progress;
      TextView tvWorkshopTaskProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkshopTaskProgress == null) {
        break missingId;
      }

      id = R.id.tv_workshop_task_state;
      TextView tvWorkshopTaskState = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkshopTaskState == null) {
        break missingId;
      }

      id = R.id.tv_workshop_task_subtitle;
      TextView tvWorkshopTaskSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkshopTaskSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_workshop_task_title;
      TextView tvWorkshopTaskTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkshopTaskTitle == null) {
        break missingId;
      }

      id = R.id.v_item_home_cvm_bottom_gradient;
      View vItemHomeCvmBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (vItemHomeCvmBottomGradient == null) {
        break missingId;
      }

      // The last of the 44 lookups. Reaching the return below means every required child id was
      // found with a matching class.
      id = R.id.v_item_home_cvm_top_gradient;
      View vItemHomeCvmTopGradient = ViewBindings.findChildViewById(rootView, id);
      if (vItemHomeCvmTopGradient == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a layout whose root is not a
      // CvmCardLayout passes every lookup and then fails here with ClassCastException, not with
      // the missing-view exception below.
      return new ItemHomeCvmBinding((CvmCardLayout) rootView, androidLogo, androidVersionContainer,
          bootText, btnRenewMonth, clBatchSelected, clItemHomeCvmRoot, clTimeRemainingMonth,
          clWorkshopTaskStatus, cvmPreviewCard, deviceMaintainDuration, deviceMaintainLayout,
          flItemHomeCvmError, flItemHomeCvmRefresh, flWorkshopTaskProgress, ivBatchSelect,
          ivItemHomeCvmError, ivItemHomeCvmMenu, ivItemHomeCvmRefresh, ivItemHomeCvmScreenshot,
          llItemHomeCvmShutdown, lottieBackUpView, lottieRecoverView, ringWorkshopTaskProgress,
          space1, tvDuration, tvGrantState, tvItemHomeCvmBoot, tvItemHomeCvmErrorNewDevice,
          tvItemHomeCvmErrorRetry, tvItemHomeCvmErrorTitle, tvItemHomeCvmName,
          tvItemHomeCvmRefreshMsg, tvItemHomeCvmRefreshTitle, tvItemHomeCvmTaskStatus, tvRenew,
          tvStatusConfigTip, tvStrongTitleMonth, tvTimeRemainingMonth, tvWorkshopTaskProgress,
          tvWorkshopTaskState, tvWorkshopTaskSubtitle, tvWorkshopTaskTitle,
          vItemHomeCvmBottomGradient, vItemHomeCvmTopGradient);
    }
    // getResourceName turns the numeric id into its package:type/entry form. A missing tv_renew,
    // for example, yields cn.elnonia.app:id/tv_renew in the message instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps bind's @NonNull result true. The exception is
    // unchecked, so callers of bind and both inflate overloads are not forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
