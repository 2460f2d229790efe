/*
 * Holds typed references to the views of the activity_timing_reboot_task_targets layout, whose
 * root is a ConstraintLayout. Both inflate overloads end in bind, which looks up six required IDs
 * in a fixed order and throws a NullPointerException naming the first one that is absent. The
 * setting_title entry is wrapped in its own CommonTitleLayoutBinding instead of being stored as a
 * raw view. Instances come only from bind, so every public field is set once and never reassigned.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityTimingRebootTaskTargetsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Nested binding built from the view found under setting_title, not that view itself.
   */
  @NonNull
  public final CommonTitleLayoutBinding settingTitle;

  @NonNull
  public final SmartRefreshLayout smartRefresh;

  /**
   * Private so that instances come only from bind, after every required view has been found.
   */
  private ActivityTimingRebootTaskTargetsBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etSearch, @NonNull ImageView ivSearch, @NonNull LinearLayout llSearch,
      @NonNull RecyclerView recyclerView, @NonNull CommonTitleLayoutBinding settingTitle,
      @NonNull SmartRefreshLayout smartRefresh) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivSearch = ivSearch;
    this.llSearch = llSearch;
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
  public static ActivityTimingRebootTaskTargetsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater produces no LayoutParams for the root, and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimingRebootTaskTargetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. parent only serves to build the root's LayoutParams,
    // and attaching is done by hand below, so bind always receives the layout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_timing_reboot_task_targets, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimingRebootTaskTargetsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its ID can be reported.
    int id;
    // id always holds the ID currently being looked up, so after a break it names the missing
    // view. If et_search and recycler_view were both absent, the block stops at et_search, and
    // only that name is reported.
    missingId: {
      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.setting_title;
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

      // The cast assumes the layout root is a ConstraintLayout; a root of another type throws
      // ClassCastException here.
      return new ActivityTimingRebootTaskTargetsBinding((ConstraintLayout) rootView, etSearch,
          ivSearch, llSearch, recyclerView, binding_settingTitle, smartRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
