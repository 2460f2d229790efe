/*
 * Binds the nav_view_land layout, which requires a LinearLayout root and five LinearLayout
 * children: fl_back, fl_exit, fl_home, fl_switch and fl_task. Unlike NavViewBinding, none of them
 * is optional. bind throws a NullPointerException naming the first absent ID, and every field it
 * fills is non-null.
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

public final class NavViewLandBinding implements ViewBinding {
  /**
   * Cast from the bound view, so getRoot can return a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout flBack;

  @NonNull
  public final LinearLayout flExit;

  @NonNull
  public final LinearLayout flHome;

  @NonNull
  public final LinearLayout flSwitch;

  @NonNull
  public final LinearLayout flTask;

  private NavViewLandBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout flBack,
      @NonNull LinearLayout flExit, @NonNull LinearLayout flHome, @NonNull LinearLayout flSwitch,
      @NonNull LinearLayout flTask) {
    this.rootView = rootView;
    this.flBack = flBack;
    this.flExit = flExit;
    this.flHome = flHome;
    this.flSwitch = flSwitch;
    this.flTask = flTask;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavViewLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavViewLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then attaches by hand only when attachToParent is true, which needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.nav_view_land, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavViewLandBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each of the five lookups sets id before searching; for example, a layout with fl_back but no
    // fl_exit breaks at the second lookup with id equal to R.id.fl_exit and skips the other three.
    missingId: {
      id = R.id.fl_back;
      LinearLayout flBack = ViewBindings.findChildViewById(rootView, id);
      if (flBack == null) {
        break missingId;
      }

      id = R.id.fl_exit;
      LinearLayout flExit = ViewBindings.findChildViewById(rootView, id);
      if (flExit == null) {
        break missingId;
      }

      id = R.id.fl_home;
      LinearLayout flHome = ViewBindings.findChildViewById(rootView, id);
      if (flHome == null) {
        break missingId;
      }

      id = R.id.fl_switch;
      LinearLayout flSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flSwitch == null) {
        break missingId;
      }

      id = R.id.fl_task;
      LinearLayout flTask = ViewBindings.findChildViewById(rootView, id);
      if (flTask == null) {
        break missingId;
      }

      // Reached only once all five children were found; the cast needs the root to be a
      // LinearLayout.
      return new NavViewLandBinding((LinearLayout) rootView, flBack, flExit, flHome, flSwitch,
          flTask);
    }
    // Turns the numeric ID into its resource name so the exception message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
