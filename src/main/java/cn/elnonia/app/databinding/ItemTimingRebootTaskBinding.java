/*
 * Binds the item_timing_reboot_task layout: a ConstraintLayout root with a SwitchButton and three
 * TextViews for repeat days, task name and task time. inflate builds the view and hands it to
 * bind, which looks up the four children by id in a fixed order and either returns a complete
 * binding or throws.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.kyleduo.switchbutton.SwitchButton;

public final class ItemTimingRebootTaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchButton switchTaskEnabled;

  @NonNull
  public final TextView tvRepeatDays;

  @NonNull
  public final TextView tvTaskName;

  @NonNull
  public final TextView tvTaskTime;

  private ItemTimingRebootTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchButton switchTaskEnabled, @NonNull TextView tvRepeatDays,
      @NonNull TextView tvTaskName, @NonNull TextView tvTaskTime) {
    this.rootView = rootView;
    this.switchTaskEnabled = switchTaskEnabled;
    this.tvRepeatDays = tvRepeatDays;
    this.tvTaskName = tvTaskName;
    this.tvTaskTime = tvTaskTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimingRebootTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimingRebootTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; when attachToParent is true the view is added below, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_timing_reboot_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimingRebootTaskBinding bind(@NonNull View rootView) {
    // id records the id being tried so the throw after the block can name it.
    int id;
    missingId: {
      id = R.id.switch_task_enabled;
      // The result type is taken from the assignment, so a view under this id that is not a
      // SwitchButton throws ClassCastException here.
      SwitchButton switchTaskEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchTaskEnabled == null) {
        break missingId;
      }

      id = R.id.tv_repeat_days;
      TextView tvRepeatDays = ViewBindings.findChildViewById(rootView, id);
      if (tvRepeatDays == null) {
        break missingId;
      }

      id = R.id.tv_task_name;
      TextView tvTaskName = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskName == null) {
        break missingId;
      }

      id = R.id.tv_task_time;
      TextView tvTaskTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTime == null) {
        break missingId;
      }

      // Lookups stop at the first missing child, so this runs only with all four found.
      return new ItemTimingRebootTaskBinding((ConstraintLayout) rootView, switchTaskEnabled,
          tvRepeatDays, tvTaskName, tvTaskTime);
    }
    // Example: with switch_task_enabled and tv_repeat_days present but tv_task_name missing, id is
    // R.id.tv_task_name here and tv_task_time is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
