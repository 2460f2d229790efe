/*
 * Binds the adapter_other_space layout, whose root is a LinearLayoutCompat holding two
 * AppCompatTextView children. inflate builds the tree and passes it to bind. bind finds both text
 * views by id and returns a binding holding them. If either is missing, the search stops at that
 * id and throws a NullPointerException naming it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class AdapterOtherSpaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView tvOtherSpaceFailureTime;

  @NonNull
  public final AppCompatTextView tvOtherSpaceTitle;

  /**
   * Private, so instances come only from bind, after both views have been found.
   */
  private AdapterOtherSpaceBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView tvOtherSpaceFailureTime,
      @NonNull AppCompatTextView tvOtherSpaceTitle) {
    this.rootView = rootView;
    this.tvOtherSpaceFailureTime = tvOtherSpaceFailureTime;
    this.tvOtherSpaceTitle = tvOtherSpaceTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterOtherSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterOtherSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root by hand when asked. A true attachToParent
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.adapter_other_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterOtherSpaceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Checks the failure-time view before the title view. If both are missing, only the
    // failure-time id is reported.
    missingId: {
      id = R.id.tv_other_space_failure_time;
      AppCompatTextView tvOtherSpaceFailureTime = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherSpaceFailureTime == null) {
        break missingId;
      }

      id = R.id.tv_other_space_title;
      AppCompatTextView tvOtherSpaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherSpaceTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayoutCompat only after both lookups succeed, so a root of
      // another type throws ClassCastException here.
      return new AdapterOtherSpaceBinding((LinearLayoutCompat) rootView, tvOtherSpaceFailureTime,
          tvOtherSpaceTitle);
    }
    // Resolves the failing id to its resource name for the exception message, for example
    // cn.elnonia.app:id/tv_other_space_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
