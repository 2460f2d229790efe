/*
 * Binds the timing reboot task list layout, which holds a RecyclerView, a title include wrapped in
 * CommonTitleLayoutBinding and a SmartRefreshLayout from the com.scwang smart refresh library. As
 * in the other bindings, inflate leads to bind, which resolves the three ids in order and throws a
 * NullPointerException naming the first missing one.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityTimingRebootTaskListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CommonTitleLayoutBinding settingTitle;

  /**
   * Refresh container from the third-party library; this class only exposes it and attaches no
   * refresh listener.
   */
  @NonNull
  public final SmartRefreshLayout smartRefresh;

  private ActivityTimingRebootTaskListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull CommonTitleLayoutBinding settingTitle,
      @NonNull SmartRefreshLayout smartRefresh) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.settingTitle = settingTitle;
    this.smartRefresh = smartRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimingRebootTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimingRebootTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_timing_reboot_task_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimingRebootTaskListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.setting_title;
      // setting_title is searched only within this rootView, so this binding wraps its own title
      // instance even though the setting screen uses the same id.
      View settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }
      CommonTitleLayoutBinding binding_settingTitle = CommonTitleLayoutBinding.bind(settingTitle);

      id = R.id.smart_refresh;
      SmartRefreshLayout smartRefresh = ViewBindings.findChildViewById(rootView, id);
      if (smartRefresh == null) {
        break missingId;
      }

      // Reached only when recycler_view, setting_title and smart_refresh all resolved; the cast
      // requires a ConstraintLayout root.
      return new ActivityTimingRebootTaskListBinding((ConstraintLayout) rootView, recyclerView,
          binding_settingTitle, smartRefresh);
    }
    // id still holds the id that failed; for example, with smart_refresh absent it is
    // R.id.smart_refresh, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
