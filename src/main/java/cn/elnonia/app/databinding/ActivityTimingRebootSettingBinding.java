/*
 * Binds the timing reboot setting layout into a holder of final references. It holds three
 * TextViews named as buttons, three LinearLayout containers, two RecyclerViews, a title include
 * wrapped in CommonTitleLayoutBinding, and four further TextViews. Both inflate overloads lead to
 * bind, which checks each id in order and throws on the first one missing. Only a complete set
 * reaches the private constructor.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityTimingRebootSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView despite the btn prefix, so only TextView and View members, click listeners
   * included, are available.
   */
  @NonNull
  public final TextView btnComplete;

  @NonNull
  public final TextView btnGotIt;

  @NonNull
  public final TextView btnViewTaskList;

  /**
   * Typed LinearLayout; bind assigns the looked-up view to this type, so any other class under
   * cl_repeat fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout clRepeat;

  @NonNull
  public final LinearLayout layoutSetting;

  @NonNull
  public final LinearLayout layoutSuccess;

  /**
   * rvHour and rvMinute are separate RecyclerViews; this class only hands them out and sets no
   * adapter or layout manager on either.
   */
  @NonNull
  public final RecyclerView rvHour;

  @NonNull
  public final RecyclerView rvMinute;

  /**
   * Holds the binding of the included title layout rather than a view; reach the title's children
   * through settingTitle.
   */
  @NonNull
  public final CommonTitleLayoutBinding settingTitle;

  @NonNull
  public final TextView tvDeviceCount;

  @NonNull
  public final TextView tvNextFireTime;

  @NonNull
  public final TextView tvRepeatDays;

  @NonNull
  public final TextView tvSuccessTitle;

  /**
   * Parameter order must match the call at the end of bind. Several TextView and LinearLayout
   * parameters sit side by side, so a swap there would still compile.
   */
  private ActivityTimingRebootSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnComplete, @NonNull TextView btnGotIt, @NonNull TextView btnViewTaskList,
      @NonNull LinearLayout clRepeat, @NonNull LinearLayout layoutSetting,
      @NonNull LinearLayout layoutSuccess, @NonNull RecyclerView rvHour,
      @NonNull RecyclerView rvMinute, @NonNull CommonTitleLayoutBinding settingTitle,
      @NonNull TextView tvDeviceCount, @NonNull TextView tvNextFireTime,
      @NonNull TextView tvRepeatDays, @NonNull TextView tvSuccessTitle) {
    this.rootView = rootView;
    this.btnComplete = btnComplete;
    this.btnGotIt = btnGotIt;
    this.btnViewTaskList = btnViewTaskList;
    this.clRepeat = clRepeat;
    this.layoutSetting = layoutSetting;
    this.layoutSuccess = layoutSuccess;
    this.rvHour = rvHour;
    this.rvMinute = rvMinute;
    this.settingTitle = settingTitle;
    this.tvDeviceCount = tvDeviceCount;
    this.tvNextFireTime = tvNextFireTime;
    this.tvRepeatDays = tvRepeatDays;
    this.tvSuccessTitle = tvSuccessTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimingRebootSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimingRebootSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; parent only supplies layout parameters, and it must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_timing_reboot_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimingRebootSettingBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the throw after this block; only full success returns from inside
    // it.
    missingId: {
      id = R.id.btn_complete;
      TextView btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btn_got_it;
      TextView btnGotIt = ViewBindings.findChildViewById(rootView, id);
      if (btnGotIt == null) {
        break missingId;
      }

      id = R.id.btn_view_task_list;
      TextView btnViewTaskList = ViewBindings.findChildViewById(rootView, id);
      if (btnViewTaskList == null) {
        break missingId;
      }

      id = R.id.cl_repeat;
      LinearLayout clRepeat = ViewBindings.findChildViewById(rootView, id);
      if (clRepeat == null) {
        break missingId;
      }

      id = R.id.layout_setting;
      LinearLayout layoutSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetting == null) {
        break missingId;
      }

      id = R.id.layout_success;
      LinearLayout layoutSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.rv_hour;
      RecyclerView rvHour = ViewBindings.findChildViewById(rootView, id);
      if (rvHour == null) {
        break missingId;
      }

      id = R.id.rv_minute;
      RecyclerView rvMinute = ViewBindings.findChildViewById(rootView, id);
      if (rvMinute == null) {
        break missingId;
      }

      id = R.id.setting_title;
      View settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }
      // Wrapping happens at once, before tv_device_count is checked, so the include is bound even
      // if a later lookup then fails.
      CommonTitleLayoutBinding binding_settingTitle = CommonTitleLayoutBinding.bind(settingTitle);

      id = R.id.tv_device_count;
      TextView tvDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceCount == null) {
        break missingId;
      }

      id = R.id.tv_next_fire_time;
      TextView tvNextFireTime = ViewBindings.findChildViewById(rootView, id);
      if (tvNextFireTime == null) {
        break missingId;
      }

      id = R.id.tv_repeat_days;
      TextView tvRepeatDays = ViewBindings.findChildViewById(rootView, id);
      if (tvRepeatDays == null) {
        break missingId;
      }

      id = R.id.tv_success_title;
      TextView tvSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessTitle == null) {
        break missingId;
      }

      // Reached only after all 13 lookups succeed; the root must be a ConstraintLayout for the
      // cast.
      return new ActivityTimingRebootSettingBinding((ConstraintLayout) rootView, btnComplete,
          btnGotIt, btnViewTaskList, clRepeat, layoutSetting, layoutSuccess, rvHour, rvMinute,
          binding_settingTitle, tvDeviceCount, tvNextFireTime, tvRepeatDays, tvSuccessTitle);
    }
    // Example: if only tv_repeat_days is absent, the first eleven lookups succeed, id ends as
    // R.id.tv_repeat_days, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
