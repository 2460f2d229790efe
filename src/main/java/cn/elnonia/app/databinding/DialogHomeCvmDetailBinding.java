/*
 * Binds the views of the dialog_home_cvm_detail layout to typed final fields, so callers reach
 * each child view without their own lookups. A caller either calls inflate, which inflates the
 * layout and passes the new root to bind, or calls bind directly on a root inflated elsewhere.
 * bind looks up every id in a fixed order below the root. It stops at the first id it cannot find
 * and throws an exception naming it; otherwise it hands all the found views to the private
 * constructor. The resulting object holds only these view references and the root LinearLayout,
 * which getRoot returns.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Holds references into one inflated view tree. Instances are built only by bind, so every field
 * points to a view found under the same root. Nothing here inflates again or looks views up again,
 * so if the tree is later changed (a view removed or replaced), the fields keep the old
 * references.
 */
public final class DialogHomeCvmDetailBinding implements ViewBinding {
  /**
   * The outermost view of the layout, kept private and exposed through getRoot. bind casts the
   * view it receives to LinearLayout, so the layout's outer element has to be a LinearLayout or a
   * subclass. Otherwise binding fails with a ClassCastException at the final construction step,
   * after all child lookups have succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and marked non-null. bind checks every lookup against null before
   * construction, so callers can use any field without their own null check for as long as the
   * binding lives.
   */
  @NonNull
  public final ImageView androidLogo;

  /**
   * A ConstraintLayout Barrier is a layout helper that positions itself from the views it
   * references and draws no content of its own. It is still a required lookup, so removing it from
   * the XML makes bind throw even if no code reads this field.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ConstraintLayout bottomContainer;

  /**
   * Each field's declared type must match, or be a supertype of, the class of the view with that
   * id in the layout. findChildViewById returns a generic type that is cast on assignment in bind,
   * so a mismatch shows up there as a ClassCastException rather than at compile time.
   */
  @NonNull
  public final ConstraintLayout clDataStat;

  @NonNull
  public final ConstraintLayout clUpdateImage;

  @NonNull
  public final ConstraintLayout clVideoCustomize;

  @NonNull
  public final ConstraintLayout clVmBackup;

  @NonNull
  public final ConstraintLayout clVmChange;

  @NonNull
  public final ConstraintLayout clVmEnter;

  @NonNull
  public final ConstraintLayout clVmReboot;

  @NonNull
  public final ConstraintLayout clVmReplace;

  @NonNull
  public final ConstraintLayout clVmReset;

  @NonNull
  public final ConstraintLayout clVmUpOrDownConfig;

  @NonNull
  public final ConstraintLayout clVmUpload;

  /**
   * Lookups go by id alone, and the first view with R.id.container found under the root is the one
   * returned. Because of this, two views in the tree sharing this id would not be told apart.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView copyId;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivUpdateImage;

  @NonNull
  public final ImageView ivVideoCustomize;

  @NonNull
  public final ImageView ivVmBackup;

  @NonNull
  public final ImageView ivVmChange;

  @NonNull
  public final ImageView ivVmEnter;

  @NonNull
  public final ImageView ivVmReboot;

  @NonNull
  public final ImageView ivVmReplace;

  @NonNull
  public final ImageView ivVmReset;

  @NonNull
  public final ImageView ivVmUpOrDownConfig;

  @NonNull
  public final ImageView ivVmUpload;

  @NonNull
  public final ImageView renameIcon;

  /**
   * Typed as LinearLayout, unlike the ConstraintLayout fields above. ConstraintLayout is not a
   * LinearLayout subclass, so changing the element with id set_timing_container to a
   * ConstraintLayout in the XML without changing this field breaks bind.
   */
  @NonNull
  public final LinearLayout setTimingContainer;

  @NonNull
  public final TextView shutdown;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final ImageView tipsIcon;

  @NonNull
  public final TextView tvDialogHomeCvmActionFirst;

  @NonNull
  public final TextView tvDialogHomeCvmActionSecond;

  @NonNull
  public final TextView tvDialogHomeCvmActionThird;

  @NonNull
  public final TextView tvDialogHomeCvmCode;

  @NonNull
  public final TextView tvDialogHomeCvmName;

  @NonNull
  public final TextView tvDialogHomeCvmOnlineTime;

  @NonNull
  public final TextView tvDialogHomeCvmStatusTitle;

  @NonNull
  public final TextView tvDialogHomeCvmStatusValue;

  @NonNull
  public final TextView tvDialogHomeCvmUpload;

  @NonNull
  public final TextView tvHourlyToMonthly;

  @NonNull
  public final TextView tvNextFireTime;

  @NonNull
  public final TextView tvRebootTip;

  @NonNull
  public final TextView tvServerRoom;

  @NonNull
  public final TextView tvStat;

  @NonNull
  public final TextView tvStatTitle;

  @NonNull
  public final TextView tvSubTip;

  @NonNull
  public final TextView tvTimingRebootStatus;

  @NonNull
  public final TextView tvUpdateImage;

  @NonNull
  public final TextView tvUpdateImageTip;

  @NonNull
  public final TextView tvVideoCustomize;

  @NonNull
  public final TextView tvVideoCustomizeTip;

  @NonNull
  public final TextView tvViewTimingRebootTask;

  @NonNull
  public final TextView tvVmBackup;

  @NonNull
  public final TextView tvVmBackupTip;

  @NonNull
  public final TextView tvVmChange;

  @NonNull
  public final TextView tvVmChangeTip;

  @NonNull
  public final TextView tvVmEnter;

  @NonNull
  public final TextView tvVmEnterTip;

  @NonNull
  public final TextView tvVmReboot;

  @NonNull
  public final TextView tvVmReplace;

  @NonNull
  public final TextView tvVmReplaceTip;

  @NonNull
  public final TextView tvVmReset;

  @NonNull
  public final TextView tvVmResetTip;

  @NonNull
  public final TextView tvVmUpOrDownConfig;

  @NonNull
  public final TextView tvVmUpOrDownConfigTip;

  /**
   * Typed as plain View, so any element type at this id satisfies the lookup. Only the View API is
   * reachable through this field, and callers needing more must cast themselves.
   */
  @NonNull
  public final View vDialogHomeCvmDivide;

  /**
   * TextView-typed fields accept any TextView subclass at that id, such as Button or EditText,
   * because the cast in bind only needs the view to be a TextView.
   */
  @NonNull
  public final TextView quitClick;

  @NonNull
  public final TextView backRestore;

  @NonNull
  public final TextView rebootCvm;

  @NonNull
  public final TextView forbiddenBackup;

  @NonNull
  public final TextView forbiddenRestore;

  @NonNull
  public final TextView group;

  @NonNull
  public final TextView rechargeVip;

  @NonNull
  public final TextView stopCvm;

  /**
   * Like vDialogHomeCvmDivide, this field is typed as plain View, so the layout may use any
   * element type for venus_mask_bottom_dlg without affecting bind.
   */
  @NonNull
  public final View venusMaskBottomDlg;

  @NonNull
  public final TextView changeDevice;

  @NonNull
  public final TextView changeIp;

  /**
   * Private, so construction goes only through bind, which has already rejected nulls; the
   * constructor does no checks of its own. Parameters are positional and many share the type
   * TextView or ImageView. The argument order in bind's call must therefore line up exactly with
   * this list: swapping two arguments of the same type still compiles but wires a field to the
   * wrong view.
   */
  private DialogHomeCvmDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView androidLogo, @NonNull Barrier barrier,
      @NonNull ConstraintLayout bottomContainer, @NonNull ConstraintLayout clDataStat,
      @NonNull ConstraintLayout clUpdateImage, @NonNull ConstraintLayout clVideoCustomize,
      @NonNull ConstraintLayout clVmBackup, @NonNull ConstraintLayout clVmChange,
      @NonNull ConstraintLayout clVmEnter, @NonNull ConstraintLayout clVmReboot,
      @NonNull ConstraintLayout clVmReplace, @NonNull ConstraintLayout clVmReset,
      @NonNull ConstraintLayout clVmUpOrDownConfig, @NonNull ConstraintLayout clVmUpload,
      @NonNull ConstraintLayout container, @NonNull ImageView copyId, @NonNull ImageView ivDelete,
      @NonNull ImageView ivUpdateImage, @NonNull ImageView ivVideoCustomize,
      @NonNull ImageView ivVmBackup, @NonNull ImageView ivVmChange, @NonNull ImageView ivVmEnter,
      @NonNull ImageView ivVmReboot, @NonNull ImageView ivVmReplace, @NonNull ImageView ivVmReset,
      @NonNull ImageView ivVmUpOrDownConfig, @NonNull ImageView ivVmUpload,
      @NonNull ImageView renameIcon, @NonNull LinearLayout setTimingContainer,
      @NonNull TextView shutdown, @NonNull TextView timeText, @NonNull ImageView tipsIcon,
      @NonNull TextView tvDialogHomeCvmActionFirst, @NonNull TextView tvDialogHomeCvmActionSecond,
      @NonNull TextView tvDialogHomeCvmActionThird, @NonNull TextView tvDialogHomeCvmCode,
      @NonNull TextView tvDialogHomeCvmName, @NonNull TextView tvDialogHomeCvmOnlineTime,
      @NonNull TextView tvDialogHomeCvmStatusTitle, @NonNull TextView tvDialogHomeCvmStatusValue,
      @NonNull TextView tvDialogHomeCvmUpload, @NonNull TextView tvHourlyToMonthly,
      @NonNull TextView tvNextFireTime, @NonNull TextView tvRebootTip,
      @NonNull TextView tvServerRoom, @NonNull TextView tvStat, @NonNull TextView tvStatTitle,
      @NonNull TextView tvSubTip, @NonNull TextView tvTimingRebootStatus,
      @NonNull TextView tvUpdateImage, @NonNull TextView tvUpdateImageTip,
      @NonNull TextView tvVideoCustomize, @NonNull TextView tvVideoCustomizeTip,
      @NonNull TextView tvViewTimingRebootTask, @NonNull TextView tvVmBackup,
      @NonNull TextView tvVmBackupTip, @NonNull TextView tvVmChange, @NonNull TextView tvVmChangeTip,
      @NonNull TextView tvVmEnter, @NonNull TextView tvVmEnterTip, @NonNull TextView tvVmReboot,
      @NonNull TextView tvVmReplace, @NonNull TextView tvVmReplaceTip, @NonNull TextView tvVmReset,
      @NonNull TextView tvVmResetTip, @NonNull TextView tvVmUpOrDownConfig,
      @NonNull TextView tvVmUpOrDownConfigTip, @NonNull View vDialogHomeCvmDivide,
      @NonNull TextView quitClick,
      @NonNull TextView backRestore,
      @NonNull TextView rebootCvm,
      @NonNull TextView forbiddenBackup,
      @NonNull TextView forbiddenRestore,
      @NonNull TextView group,
      @NonNull TextView rechargeVip,
      @NonNull TextView stopCvm,
      @NonNull View venusMaskBottomDlg,
      @NonNull TextView changeDevice,
      @NonNull TextView changeIp) {
    // Plain reference assignments. Each field is the same view object that lives in the inflated
    // tree, so changes made through a field show on screen.
    this.rootView = rootView;
    this.androidLogo = androidLogo;
    this.barrier = barrier;
    this.bottomContainer = bottomContainer;
    this.clDataStat = clDataStat;
    this.clUpdateImage = clUpdateImage;
    this.clVideoCustomize = clVideoCustomize;
    this.clVmBackup = clVmBackup;
    this.clVmChange = clVmChange;
    this.clVmEnter = clVmEnter;
    this.clVmReboot = clVmReboot;
    this.clVmReplace = clVmReplace;
    this.clVmReset = clVmReset;
    this.clVmUpOrDownConfig = clVmUpOrDownConfig;
    this.clVmUpload = clVmUpload;
    this.container = container;
    this.copyId = copyId;
    this.ivDelete = ivDelete;
    this.ivUpdateImage = ivUpdateImage;
    this.ivVideoCustomize = ivVideoCustomize;
    this.ivVmBackup = ivVmBackup;
    this.ivVmChange = ivVmChange;
    this.ivVmEnter = ivVmEnter;
    this.ivVmReboot = ivVmReboot;
    this.ivVmReplace = ivVmReplace;
    this.ivVmReset = ivVmReset;
    this.ivVmUpOrDownConfig = ivVmUpOrDownConfig;
    this.ivVmUpload = ivVmUpload;
    this.renameIcon = renameIcon;
    this.setTimingContainer = setTimingContainer;
    this.shutdown = shutdown;
    this.timeText = timeText;
    this.tipsIcon = tipsIcon;
    this.tvDialogHomeCvmActionFirst = tvDialogHomeCvmActionFirst;
    this.tvDialogHomeCvmActionSecond = tvDialogHomeCvmActionSecond;
    this.tvDialogHomeCvmActionThird = tvDialogHomeCvmActionThird;
    this.tvDialogHomeCvmCode = tvDialogHomeCvmCode;
    this.tvDialogHomeCvmName = tvDialogHomeCvmName;
    this.tvDialogHomeCvmOnlineTime = tvDialogHomeCvmOnlineTime;
    this.tvDialogHomeCvmStatusTitle = tvDialogHomeCvmStatusTitle;
    this.tvDialogHomeCvmStatusValue = tvDialogHomeCvmStatusValue;
    this.tvDialogHomeCvmUpload = tvDialogHomeCvmUpload;
    this.tvHourlyToMonthly = tvHourlyToMonthly;
    this.tvNextFireTime = tvNextFireTime;
    this.tvRebootTip = tvRebootTip;
    this.tvServerRoom = tvServerRoom;
    this.tvStat = tvStat;
    this.tvStatTitle = tvStatTitle;
    this.tvSubTip = tvSubTip;
    this.tvTimingRebootStatus = tvTimingRebootStatus;
    this.tvUpdateImage = tvUpdateImage;
    this.tvUpdateImageTip = tvUpdateImageTip;
    this.tvVideoCustomize = tvVideoCustomize;
    this.tvVideoCustomizeTip = tvVideoCustomizeTip;
    this.tvViewTimingRebootTask = tvViewTimingRebootTask;
    this.tvVmBackup = tvVmBackup;
    this.tvVmBackupTip = tvVmBackupTip;
    this.tvVmChange = tvVmChange;
    this.tvVmChangeTip = tvVmChangeTip;
    this.tvVmEnter = tvVmEnter;
    this.tvVmEnterTip = tvVmEnterTip;
    this.tvVmReboot = tvVmReboot;
    this.tvVmReplace = tvVmReplace;
    this.tvVmReplaceTip = tvVmReplaceTip;
    this.tvVmReset = tvVmReset;
    this.tvVmResetTip = tvVmResetTip;
    this.tvVmUpOrDownConfig = tvVmUpOrDownConfig;
    this.tvVmUpOrDownConfigTip = tvVmUpOrDownConfigTip;
    this.vDialogHomeCvmDivide = vDialogHomeCvmDivide;
    // The fields from here to the end are handled like the rest. Adding another view means a
    // field, a constructor parameter and assignment, a lookup block in bind, and an argument in
    // the constructor call, all kept in matching positions.
    this.quitClick = quitClick;
    this.backRestore = backRestore;
    this.rebootCvm = rebootCvm;
    this.forbiddenBackup = forbiddenBackup;
    this.forbiddenRestore = forbiddenRestore;
    this.group = group;
    this.rechargeVip = rechargeVip;
    this.stopCvm = stopCvm;
    this.venusMaskBottomDlg = venusMaskBottomDlg;
    this.changeDevice = changeDevice;
    this.changeIp = changeIp;
  }

  /**
   * Fulfils ViewBinding.getRoot with the narrower LinearLayout return type, a covariant override,
   * so callers get the root without casting. This is the view a caller attaches or shows.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment. With a null parent the inflater
   * builds no LayoutParams from the layout's outer element, so its size attributes are not turned
   * into LayoutParams here.
   */
  @NonNull
  public static DialogHomeCvmDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Because attachToParent is false, the null parent never reaches addView in the overload
    // below.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it. parent, when given, supplies LayoutParams for the root, and
   * attachToParent decides whether the new root is added to it. parent may be null only when
   * attachToParent is false: with true and a null parent, the addView call throws a
   * NullPointerException.
   */
  @NonNull
  public static DialogHomeCvmDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, even when attachToParent is true. With true,
    // LayoutInflater.inflate returns the parent instead of the inflated layout, and bind would be
    // handed the wrong view. Passing parent still lets the inflater build LayoutParams for the
    // root from the layout's attributes.
    View root = inflater.inflate(R.layout.dialog_home_cvm_detail, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, keeps root as the inflated layout itself; addView uses
      // the LayoutParams set during inflation.
      parent.addView(root);
    }
    // bind runs after any attachment, so if a required view is absent, the root is already inside
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Builds a binding from an existing view tree, for example one inflated elsewhere; rootView must
   * be the layout's root LinearLayout. Lookups search rootView's descendants, not rootView itself,
   * and run in a fixed order. The first id that yields null ends the search.
   */
  @NonNull
  public static DialogHomeCvmDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error code
    // below with a single break. At that point id still holds the value it was given just before
    // that lookup.
    missingId: {
      // id is assigned before every lookup, not only on failure. After a break it therefore names
      // the view just looked for, which is what makes the error message point at the first absent
      // view.
      id = R.id.android_logo;
      // findChildViewById is generic in its return type, so the result is cast to ImageView at
      // this assignment. If the view with this id has another class, the cast throws
      // ClassCastException here instead of returning null.
      ImageView androidLogo = ViewBindings.findChildViewById(rootView, id);
      // A null result means no descendant has this id; every later lookup is skipped because the
      // break leaves the whole block.
      if (androidLogo == null) {
        break missingId;
      }

      // Lookups run in the same order as the field declarations, so the reported id is the first
      // absent one in that order, not necessarily the first one in the XML.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.cl_data_stat;
      ConstraintLayout clDataStat = ViewBindings.findChildViewById(rootView, id);
      if (clDataStat == null) {
        break missingId;
      }

      id = R.id.cl_update_image;
      ConstraintLayout clUpdateImage = ViewBindings.findChildViewById(rootView, id);
      if (clUpdateImage == null) {
        break missingId;
      }

      id = R.id.cl_video_customize;
      ConstraintLayout clVideoCustomize = ViewBindings.findChildViewById(rootView, id);
      if (clVideoCustomize == null) {
        break missingId;
      }

      id = R.id.cl_vm_backup;
      ConstraintLayout clVmBackup = ViewBindings.findChildViewById(rootView, id);
      if (clVmBackup == null) {
        break missingId;
      }

      id = R.id.cl_vm_change;
      ConstraintLayout clVmChange = ViewBindings.findChildViewById(rootView, id);
      if (clVmChange == null) {
        break missingId;
      }

      id = R.id.cl_vm_enter;
      ConstraintLayout clVmEnter = ViewBindings.findChildViewById(rootView, id);
      if (clVmEnter == null) {
        break missingId;
      }

      id = R.id.cl_vm_reboot;
      ConstraintLayout clVmReboot = ViewBindings.findChildViewById(rootView, id);
      if (clVmReboot == null) {
        break missingId;
      }

      id = R.id.cl_vm_replace;
      ConstraintLayout clVmReplace = ViewBindings.findChildViewById(rootView, id);
      if (clVmReplace == null) {
        break missingId;
      }

      id = R.id.cl_vm_reset;
      ConstraintLayout clVmReset = ViewBindings.findChildViewById(rootView, id);
      if (clVmReset == null) {
        break missingId;
      }

      id = R.id.cl_vm_upOrDownConfig;
      ConstraintLayout clVmUpOrDownConfig = ViewBindings.findChildViewById(rootView, id);
      if (clVmUpOrDownConfig == null) {
        break missingId;
      }

      id = R.id.cl_vm_upload;
      ConstraintLayout clVmUpload = ViewBindings.findChildViewById(rootView, id);
      if (clVmUpload == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.copy_id;
      ImageView copyId = ViewBindings.findChildViewById(rootView, id);
      if (copyId == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_update_image;
      ImageView ivUpdateImage = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateImage == null) {
        break missingId;
      }

      id = R.id.iv_video_customize;
      ImageView ivVideoCustomize = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoCustomize == null) {
        break missingId;
      }

      id = R.id.iv_vm_backup;
      ImageView ivVmBackup = ViewBindings.findChildViewById(rootView, id);
      if (ivVmBackup == null) {
        break missingId;
      }

      id = R.id.iv_vm_change;
      ImageView ivVmChange = ViewBindings.findChildViewById(rootView, id);
      if (ivVmChange == null) {
        break missingId;
      }

      id = R.id.iv_vm_enter;
      ImageView ivVmEnter = ViewBindings.findChildViewById(rootView, id);
      if (ivVmEnter == null) {
        break missingId;
      }

      id = R.id.iv_vm_reboot;
      ImageView ivVmReboot = ViewBindings.findChildViewById(rootView, id);
      if (ivVmReboot == null) {
        break missingId;
      }

      id = R.id.iv_vm_replace;
      ImageView ivVmReplace = ViewBindings.findChildViewById(rootView, id);
      if (ivVmReplace == null) {
        break missingId;
      }

      id = R.id.iv_vm_reset;
      ImageView ivVmReset = ViewBindings.findChildViewById(rootView, id);
      if (ivVmReset == null) {
        break missingId;
      }

      id = R.id.iv_vm_upOrDownConfig;
      ImageView ivVmUpOrDownConfig = ViewBindings.findChildViewById(rootView, id);
      if (ivVmUpOrDownConfig == null) {
        break missingId;
      }

      id = R.id.iv_vm_upload;
      ImageView ivVmUpload = ViewBindings.findChildViewById(rootView, id);
      if (ivVmUpload == null) {
        break missingId;
      }

      id = R.id.rename_icon;
      ImageView renameIcon = ViewBindings.findChildViewById(rootView, id);
      if (renameIcon == null) {
        break missingId;
      }

      // Worked example: if the layout lacked set_timing_container, the lookups up through
      // rename_icon succeed and this one returns null. id is left as R.id.set_timing_container,
      // the thrown message ends with "id/set_timing_container", and no lookup after this one is
      // attempted.
      id = R.id.set_timing_container;
      LinearLayout setTimingContainer = ViewBindings.findChildViewById(rootView, id);
      if (setTimingContainer == null) {
        break missingId;
      }

      id = R.id.shutdown;
      TextView shutdown = ViewBindings.findChildViewById(rootView, id);
      if (shutdown == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.tips_icon;
      ImageView tipsIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipsIcon == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_action_first;
      TextView tvDialogHomeCvmActionFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmActionFirst == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_action_second;
      TextView tvDialogHomeCvmActionSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmActionSecond == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_action_third;
      TextView tvDialogHomeCvmActionThird = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmActionThird == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_code;
      TextView tvDialogHomeCvmCode = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmCode == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_name;
      TextView tvDialogHomeCvmName = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmName == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_online_time;
      TextView tvDialogHomeCvmOnlineTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmOnlineTime == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_status_title;
      TextView tvDialogHomeCvmStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmStatusTitle == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_status_value;
      TextView tvDialogHomeCvmStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmStatusValue == null) {
        break missingId;
      }

      id = R.id.tv_dialog_home_cvm_upload;
      TextView tvDialogHomeCvmUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHomeCvmUpload == null) {
        break missingId;
      }

      id = R.id.tv_hourly_to_monthly;
      TextView tvHourlyToMonthly = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyToMonthly == null) {
        break missingId;
      }

      id = R.id.tv_next_fire_time;
      TextView tvNextFireTime = ViewBindings.findChildViewById(rootView, id);
      if (tvNextFireTime == null) {
        break missingId;
      }

      id = R.id.tv_reboot_tip;
      TextView tvRebootTip = ViewBindings.findChildViewById(rootView, id);
      if (tvRebootTip == null) {
        break missingId;
      }

      id = R.id.tv_server_room;
      TextView tvServerRoom = ViewBindings.findChildViewById(rootView, id);
      if (tvServerRoom == null) {
        break missingId;
      }

      id = R.id.tv_stat;
      TextView tvStat = ViewBindings.findChildViewById(rootView, id);
      if (tvStat == null) {
        break missingId;
      }

      id = R.id.tv_stat_title;
      TextView tvStatTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatTitle == null) {
        break missingId;
      }

      id = R.id.tv_sub_tip;
      TextView tvSubTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTip == null) {
        break missingId;
      }

      id = R.id.tv_timing_reboot_status;
      TextView tvTimingRebootStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTimingRebootStatus == null) {
        break missingId;
      }

      id = R.id.tv_update_image;
      TextView tvUpdateImage = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateImage == null) {
        break missingId;
      }

      id = R.id.tv_update_image_tip;
      TextView tvUpdateImageTip = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateImageTip == null) {
        break missingId;
      }

      id = R.id.tv_video_customize;
      TextView tvVideoCustomize = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoCustomize == null) {
        break missingId;
      }

      id = R.id.tv_video_customize_tip;
      TextView tvVideoCustomizeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoCustomizeTip == null) {
        break missingId;
      }

      id = R.id.tv_view_timing_reboot_task;
      TextView tvViewTimingRebootTask = ViewBindings.findChildViewById(rootView, id);
      if (tvViewTimingRebootTask == null) {
        break missingId;
      }

      id = R.id.tv_vm_backup;
      TextView tvVmBackup = ViewBindings.findChildViewById(rootView, id);
      if (tvVmBackup == null) {
        break missingId;
      }

      id = R.id.tv_vm_backup_tip;
      TextView tvVmBackupTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVmBackupTip == null) {
        break missingId;
      }

      id = R.id.tv_vm_change;
      TextView tvVmChange = ViewBindings.findChildViewById(rootView, id);
      if (tvVmChange == null) {
        break missingId;
      }

      id = R.id.tv_vm_change_tip;
      TextView tvVmChangeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVmChangeTip == null) {
        break missingId;
      }

      id = R.id.tv_vm_enter;
      TextView tvVmEnter = ViewBindings.findChildViewById(rootView, id);
      if (tvVmEnter == null) {
        break missingId;
      }

      id = R.id.tv_vm_enter_tip;
      TextView tvVmEnterTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVmEnterTip == null) {
        break missingId;
      }

      id = R.id.tv_vm_reboot;
      TextView tvVmReboot = ViewBindings.findChildViewById(rootView, id);
      if (tvVmReboot == null) {
        break missingId;
      }

      id = R.id.tv_vm_replace;
      TextView tvVmReplace = ViewBindings.findChildViewById(rootView, id);
      if (tvVmReplace == null) {
        break missingId;
      }

      id = R.id.tv_vm_replace_tip;
      TextView tvVmReplaceTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVmReplaceTip == null) {
        break missingId;
      }

      id = R.id.tv_vm_reset;
      TextView tvVmReset = ViewBindings.findChildViewById(rootView, id);
      if (tvVmReset == null) {
        break missingId;
      }

      id = R.id.tv_vm_reset_tip;
      TextView tvVmResetTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVmResetTip == null) {
        break missingId;
      }

      id = R.id.tv_vm_upOrDownConfig;
      TextView tvVmUpOrDownConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvVmUpOrDownConfig == null) {
        break missingId;
      }

      id = R.id.tv_vm_upOrDownConfig_tip;
      TextView tvVmUpOrDownConfigTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVmUpOrDownConfigTip == null) {
        break missingId;
      }

      // A lookup typed as View accepts any element with this id, so only an absent id can fail
      // here, never the cast.
      id = R.id.v_dialog_home_cvm_divide;
      View vDialogHomeCvmDivide = ViewBindings.findChildViewById(rootView, id);
      if (vDialogHomeCvmDivide == null) {
        break missingId;
      }

      id = R.id.quit_click;
      TextView quitClick = ViewBindings.findChildViewById(rootView, id);
      if (quitClick == null) {
        break missingId;
      }

      id = R.id.back_restore;
      TextView backRestore = ViewBindings.findChildViewById(rootView, id);
      if (backRestore == null) {
        break missingId;
      }

      id = R.id.reboot_cvm;
      TextView rebootCvm = ViewBindings.findChildViewById(rootView, id);
      if (rebootCvm == null) {
        break missingId;
      }

      id = R.id.forbidden_backup;
      TextView forbiddenBackup = ViewBindings.findChildViewById(rootView, id);
      if (forbiddenBackup == null) {
        break missingId;
      }

      id = R.id.forbidden_restore;
      TextView forbiddenRestore = ViewBindings.findChildViewById(rootView, id);
      if (forbiddenRestore == null) {
        break missingId;
      }

      id = R.id.group;
      TextView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.recharge_vip;
      TextView rechargeVip = ViewBindings.findChildViewById(rootView, id);
      if (rechargeVip == null) {
        break missingId;
      }

      id = R.id.stop_cvm;
      TextView stopCvm = ViewBindings.findChildViewById(rootView, id);
      if (stopCvm == null) {
        break missingId;
      }

      // The same holds for venus_mask_bottom_dlg: typed as View, so only its absence fails the
      // lookup.
      id = R.id.venus_mask_bottom_dlg;
      View venusMaskBottomDlg = ViewBindings.findChildViewById(rootView, id);
      if (venusMaskBottomDlg == null) {
        break missingId;
      }

      id = R.id.change_device;
      TextView changeDevice = ViewBindings.findChildViewById(rootView, id);
      if (changeDevice == null) {
        break missingId;
      }

      // The final lookup. Getting past it means every id was found and none of the breaks ran.
      id = R.id.change_ip;
      TextView changeIp = ViewBindings.findChildViewById(rootView, id);
      if (changeIp == null) {
        break missingId;
      }

      // The LinearLayout cast is the only point where the root's class is checked. It runs after
      // all lookups, so a root of another class throws ClassCastException even when every child
      // was found. Arguments follow the constructor's parameter order one to one.
      return new DialogHomeCvmDetailBinding((LinearLayout) rootView, androidLogo, barrier,
          bottomContainer, clDataStat, clUpdateImage, clVideoCustomize, clVmBackup, clVmChange,
          clVmEnter, clVmReboot, clVmReplace, clVmReset, clVmUpOrDownConfig, clVmUpload, container,
          copyId, ivDelete, ivUpdateImage, ivVideoCustomize, ivVmBackup, ivVmChange, ivVmEnter,
          ivVmReboot, ivVmReplace, ivVmReset, ivVmUpOrDownConfig, ivVmUpload, renameIcon,
          setTimingContainer, shutdown, timeText, tipsIcon, tvDialogHomeCvmActionFirst,
          tvDialogHomeCvmActionSecond, tvDialogHomeCvmActionThird, tvDialogHomeCvmCode,
          tvDialogHomeCvmName, tvDialogHomeCvmOnlineTime, tvDialogHomeCvmStatusTitle,
          tvDialogHomeCvmStatusValue, tvDialogHomeCvmUpload, tvHourlyToMonthly, tvNextFireTime,
          tvRebootTip, tvServerRoom, tvStat, tvStatTitle, tvSubTip, tvTimingRebootStatus,
          tvUpdateImage, tvUpdateImageTip, tvVideoCustomize, tvVideoCustomizeTip,
          tvViewTimingRebootTask, tvVmBackup, tvVmBackupTip, tvVmChange, tvVmChangeTip, tvVmEnter,
          tvVmEnterTip, tvVmReboot, tvVmReplace, tvVmReplaceTip, tvVmReset, tvVmResetTip,
          tvVmUpOrDownConfig, tvVmUpOrDownConfigTip, vDialogHomeCvmDivide, quitClick, backRestore, rebootCvm, forbiddenBackup, forbiddenRestore, group, rechargeVip, stopCvm, venusMaskBottomDlg, changeDevice, changeIp);
    }
    // Reached only through a break, with id holding the first absent view. getResourceName turns
    // the integer id into its readable package:type/entry name, using rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the contract that every field is non-null: the caller never receives a partly
    // filled binding, only this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
