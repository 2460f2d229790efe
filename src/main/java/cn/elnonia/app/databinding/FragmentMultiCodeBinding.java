/*
 * Wraps the fragment_multi_code layout in an object with final fields for its root ScrollView and
 * ten child views, so callers can reach each view without looking it up again. Both inflate
 * overloads end in bind. bind fetches every required view by id in a fixed order. It then either
 * builds the object through the private constructor or throws, naming the first id it could not
 * find. An instance holds only these references and never changes them after construction.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class FragmentMultiCodeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView activeNowMulti;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout llGroupLabelsMulti;

  @NonNull
  public final ConstraintLayout llGroupSelect;

  @NonNull
  public final EditText queryCodeMulti;

  @NonNull
  public final TextView tvFail;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvGroupTip;

  @NonNull
  public final TextView tvInput;

  @NonNull
  public final TextView userDes;

  /**
   * Private, so every instance is built by bind, which has already checked each of the ten child
   * references for null.
   */
  private FragmentMultiCodeBinding(@NonNull ScrollView rootView,
      @NonNull TextView activeNowMulti, @NonNull TextView description,
      @NonNull LinearLayout llGroupLabelsMulti, @NonNull ConstraintLayout llGroupSelect,
      @NonNull EditText queryCodeMulti, @NonNull TextView tvFail, @NonNull TextView tvGroupName,
      @NonNull TextView tvGroupTip, @NonNull TextView tvInput, @NonNull TextView userDes) {
    this.rootView = rootView;
    this.activeNowMulti = activeNowMulti;
    this.description = description;
    this.llGroupLabelsMulti = llGroupLabelsMulti;
    this.llGroupSelect = llGroupSelect;
    this.queryCodeMulti = queryCodeMulti;
    this.tvFail = tvFail;
    this.tvGroupName = tvGroupName;
    this.tvGroupTip = tvGroupTip;
    this.tvInput = tvInput;
    this.userDes = userDes;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root gets no layout params from a parent and stays detached from
    // any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the inflated root is returned
    // rather than the parent. A given parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_multi_code, parent, false);
    if (attachToParent) {
      // Attaches by hand when asked. attachToParent true with a null parent throws
      // NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiCodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup sets id before it runs, so a failed check leaves id holding the id that was
    // missing. Lookups run in field order. For example, if both tv_fail and user_des are absent,
    // only tv_fail is reported and user_des is never checked.
    missingId: {
      id = R.id.active_now_multi;
      TextView activeNowMulti = ViewBindings.findChildViewById(rootView, id);
      if (activeNowMulti == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.ll_group_labels_multi;
      LinearLayout llGroupLabelsMulti = ViewBindings.findChildViewById(rootView, id);
      if (llGroupLabelsMulti == null) {
        break missingId;
      }

      id = R.id.ll_group_select;
      ConstraintLayout llGroupSelect = ViewBindings.findChildViewById(rootView, id);
      if (llGroupSelect == null) {
        break missingId;
      }

      id = R.id.query_code_multi;
      EditText queryCodeMulti = ViewBindings.findChildViewById(rootView, id);
      if (queryCodeMulti == null) {
        break missingId;
      }

      id = R.id.tv_fail;
      TextView tvFail = ViewBindings.findChildViewById(rootView, id);
      if (tvFail == null) {
        break missingId;
      }

      id = R.id.tv_group_name;
      TextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.tv_group_tip;
      TextView tvGroupTip = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTip == null) {
        break missingId;
      }

      id = R.id.tv_input;
      TextView tvInput = ViewBindings.findChildViewById(rootView, id);
      if (tvInput == null) {
        break missingId;
      }

      id = R.id.user_des;
      TextView userDes = ViewBindings.findChildViewById(rootView, id);
      if (userDes == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The cast throws ClassCastException if the root
      // passed in is not a ScrollView.
      return new FragmentMultiCodeBinding((ScrollView) rootView, activeNowMulti, description,
          llGroupLabelsMulti, llGroupSelect, queryCodeMulti, tvFail, tvGroupName, tvGroupTip,
          tvInput, userDes);
    }
    // getResourceName returns the full package:type/entry name, so the message names the exact
    // resource that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
