/*
 * Wraps the fragment_multi_renew layout, exposing its ScrollView root and ten child views, one of
 * them a RecyclerView. inflate always ends in bind, which resolves the ids one at a time in field
 * order. bind returns a filled binding only when every view exists; otherwise it throws
 * NullPointerException naming the first id it did not find. The binding keeps no other state.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class FragmentMultiRenewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView activeNowMulti;

  @NonNull
  public final TextView description;

  @NonNull
  public final EditText queryCodeMulti;

  @NonNull
  public final RecyclerView rvCvm;

  @NonNull
  public final TextView tvChooseNum;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvFail;

  @NonNull
  public final TextView tvInput;

  @NonNull
  public final TextView tvSectionDeviceTitle;

  @NonNull
  public final TextView userDes;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, so all ten public
   * fields are non-null.
   */
  private FragmentMultiRenewBinding(@NonNull ScrollView rootView,
      @NonNull TextView activeNowMulti, @NonNull TextView description,
      @NonNull EditText queryCodeMulti, @NonNull RecyclerView rvCvm, @NonNull TextView tvChooseNum,
      @NonNull TextView tvEmpty, @NonNull TextView tvFail, @NonNull TextView tvInput,
      @NonNull TextView tvSectionDeviceTitle, @NonNull TextView userDes) {
    this.rootView = rootView;
    this.activeNowMulti = activeNowMulti;
    this.description = description;
    this.queryCodeMulti = queryCodeMulti;
    this.rvCvm = rvCvm;
    this.tvChooseNum = tvChooseNum;
    this.tvEmpty = tvEmpty;
    this.tvFail = tvFail;
    this.tvInput = tvInput;
    this.tvSectionDeviceTitle = tvSectionDeviceTitle;
    this.userDes = userDes;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiRenewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created without parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiRenewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever the flag, so inflate returns the layout's own root,
    // which bind needs.
    View root = inflater.inflate(R.layout.fragment_multi_renew, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails at addView with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiRenewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The failure path is a break out of this labeled block, with id still set to the lookup that
    // failed. If rv_cvm is absent, active_now_multi, description and query_code_multi have already
    // passed, and the error names rv_cvm.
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

      id = R.id.query_code_multi;
      EditText queryCodeMulti = ViewBindings.findChildViewById(rootView, id);
      if (queryCodeMulti == null) {
        break missingId;
      }

      id = R.id.rv_cvm;
      RecyclerView rvCvm = ViewBindings.findChildViewById(rootView, id);
      if (rvCvm == null) {
        break missingId;
      }

      id = R.id.tv_choose_num;
      TextView tvChooseNum = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseNum == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_fail;
      TextView tvFail = ViewBindings.findChildViewById(rootView, id);
      if (tvFail == null) {
        break missingId;
      }

      id = R.id.tv_input;
      TextView tvInput = ViewBindings.findChildViewById(rootView, id);
      if (tvInput == null) {
        break missingId;
      }

      id = R.id.tv_section_device_title;
      TextView tvSectionDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionDeviceTitle == null) {
        break missingId;
      }

      id = R.id.user_des;
      TextView userDes = ViewBindings.findChildViewById(rootView, id);
      if (userDes == null) {
        break missingId;
      }

      // The cast runs only after every lookup has passed. A root that is not a ScrollView throws
      // ClassCastException here.
      return new FragmentMultiRenewBinding((ScrollView) rootView, activeNowMulti, description,
          queryCodeMulti, rvCvm, tvChooseNum, tvEmpty, tvFail, tvInput, tvSectionDeviceTitle,
          userDes);
    }
    // Turns the numeric id into its resource name, so the exception text shows the name instead of
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
