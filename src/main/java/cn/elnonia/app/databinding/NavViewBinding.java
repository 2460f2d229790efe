/*
 * Binds the nav_view layout and keeps its root as a plain View with no cast. Three children,
 * fl_back, fl_home and fl_task, are required and typed only as View. fl_exit and fl_switch are
 * optional LinearLayouts that stay null when the layout lacks them. bind throws a
 * NullPointerException naming the first missing required ID.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class NavViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View flBack;

  /**
   * Null when the bound layout has no fl_exit view, so callers must check it before use.
   */
  @Nullable
  public final LinearLayout flExit;

  @NonNull
  public final View flHome;

  /**
   * Null when the bound layout has no fl_switch view.
   */
  @Nullable
  public final LinearLayout flSwitch;

  @NonNull
  public final View flTask;

  private NavViewBinding(@NonNull View rootView, @NonNull View flBack,
      @Nullable LinearLayout flExit, @NonNull View flHome, @Nullable LinearLayout flSwitch,
      @NonNull View flTask) {
    this.rootView = rootView;
    this.flBack = flBack;
    this.flExit = flExit;
    this.flHome = flHome;
    this.flSwitch = flSwitch;
    this.flTask = flTask;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavViewBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found; fl_exit and fl_switch are optional.
    int id;
    missingId: {
      id = R.id.fl_back;
      View flBack = ViewBindings.findChildViewById(rootView, id);
      if (flBack == null) {
        break missingId;
      }

      // This optional lookup leaves id untouched and never breaks, so its absence neither stops
      // binding nor appears in the error.
      LinearLayout flExit = ViewBindings.findChildViewById(rootView, R.id.fl_exit);

      id = R.id.fl_home;
      View flHome = ViewBindings.findChildViewById(rootView, id);
      if (flHome == null) {
        break missingId;
      }

      LinearLayout flSwitch = ViewBindings.findChildViewById(rootView, R.id.fl_switch);

      id = R.id.fl_task;
      View flTask = ViewBindings.findChildViewById(rootView, id);
      if (flTask == null) {
        break missingId;
      }

      // rootView is stored as given, so any View type is accepted as the root.
      return new NavViewBinding(rootView, flBack, flExit, flHome, flSwitch, flTask);
    }
    // id here can only be fl_back, fl_home or fl_task, since the optional lookups never set it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
