/*
 * Binds the view_cloud_switch_panel layout, a FrameLayout root holding nineteen required child
 * views. inflate builds the tree, and bind resolves every child by id, failing on the first one
 * absent, so a binding is either complete or not created. Callers reach each view through the
 * public final fields and use getRoot to add or show the panel.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ViewCloudSwitchPanelBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, while the child containers are ConstraintLayout and LinearLayout.
   * bind casts the root to FrameLayout only at the very end.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnSwitchCopy;

  @NonNull
  public final ImageView ivSwitchSignal;

  @NonNull
  public final RecyclerView rvSwitchDevices;

  @NonNull
  public final ConstraintLayout switchCurrentCard;

  @NonNull
  public final ConstraintLayout switchDeviceCard;

  /**
   * switchHeaderDivider and switchScrim are typed as plain View, so the layout may use any view
   * class for them; bind checks only that they are present.
   */
  @NonNull
  public final View switchHeaderDivider;

  @NonNull
  public final LinearLayout switchPanel;

  @NonNull
  public final LinearLayout switchQualityContainer;

  @NonNull
  public final View switchScrim;

  @NonNull
  public final TextView tvQualityHigh;

  @NonNull
  public final TextView tvQualitySmooth;

  @NonNull
  public final TextView tvQualityStandard;

  @NonNull
  public final TextView tvQualitySuper;

  @NonNull
  public final TextView tvSwitchCurrentId;

  @NonNull
  public final TextView tvSwitchCurrentName;

  @NonNull
  public final TextView tvSwitchDeviceCount;

  @NonNull
  public final TextView tvSwitchGroup;

  @NonNull
  public final TextView tvSwitchListMode;

  @NonNull
  public final TextView tvSwitchRtt;

  /**
   * Each argument is a view that bind has already confirmed is non-null. The constructor is
   * private, so bind is the only way to get an instance.
   */
  private ViewCloudSwitchPanelBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnSwitchCopy, @NonNull ImageView ivSwitchSignal,
      @NonNull RecyclerView rvSwitchDevices, @NonNull ConstraintLayout switchCurrentCard,
      @NonNull ConstraintLayout switchDeviceCard, @NonNull View switchHeaderDivider,
      @NonNull LinearLayout switchPanel, @NonNull LinearLayout switchQualityContainer,
      @NonNull View switchScrim, @NonNull TextView tvQualityHigh,
      @NonNull TextView tvQualitySmooth, @NonNull TextView tvQualityStandard,
      @NonNull TextView tvQualitySuper, @NonNull TextView tvSwitchCurrentId,
      @NonNull TextView tvSwitchCurrentName, @NonNull TextView tvSwitchDeviceCount,
      @NonNull TextView tvSwitchGroup, @NonNull TextView tvSwitchListMode,
      @NonNull TextView tvSwitchRtt) {
    this.rootView = rootView;
    this.btnSwitchCopy = btnSwitchCopy;
    this.ivSwitchSignal = ivSwitchSignal;
    this.rvSwitchDevices = rvSwitchDevices;
    this.switchCurrentCard = switchCurrentCard;
    this.switchDeviceCard = switchDeviceCard;
    this.switchHeaderDivider = switchHeaderDivider;
    this.switchPanel = switchPanel;
    this.switchQualityContainer = switchQualityContainer;
    this.switchScrim = switchScrim;
    this.tvQualityHigh = tvQualityHigh;
    this.tvQualitySmooth = tvQualitySmooth;
    this.tvQualityStandard = tvQualityStandard;
    this.tvQualitySuper = tvQualitySuper;
    this.tvSwitchCurrentId = tvSwitchCurrentId;
    this.tvSwitchCurrentName = tvSwitchCurrentName;
    this.tvSwitchDeviceCount = tvSwitchDeviceCount;
    this.tvSwitchGroup = tvSwitchGroup;
    this.tvSwitchListMode = tvSwitchListMode;
    this.tvSwitchRtt = tvSwitchRtt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // getRoot returns the FrameLayout itself, so adding it to a container or removing it moves all
    // nineteen bound views with it.
    return rootView;
  }

  @NonNull
  public static ViewCloudSwitchPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCloudSwitchPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only supplies layout params. If attachToParent is true, the
    // next line adds the view and throws on a null parent.
    View root = inflater.inflate(R.layout.view_cloud_switch_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCloudSwitchPanelBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is updated before each one, so when several children are
    // missing the message names only the first. For example, with switch_panel and tv_switch_rtt
    // both gone it reports ":id/switch_panel".
    missingId: {
      id = R.id.btn_switch_copy;
      // The typed local forces a cast, so a view with this id but of another class throws
      // ClassCastException rather than being reported as missing.
      ImageButton btnSwitchCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCopy == null) {
        break missingId;
      }

      id = R.id.iv_switch_signal;
      ImageView ivSwitchSignal = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchSignal == null) {
        break missingId;
      }

      id = R.id.rv_switch_devices;
      RecyclerView rvSwitchDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvSwitchDevices == null) {
        break missingId;
      }

      id = R.id.switch_current_card;
      // Nested views are found too, because the search covers the whole subtree under the root,
      // not just its direct children.
      ConstraintLayout switchCurrentCard = ViewBindings.findChildViewById(rootView, id);
      if (switchCurrentCard == null) {
        break missingId;
      }

      id = R.id.switch_device_card;
      ConstraintLayout switchDeviceCard = ViewBindings.findChildViewById(rootView, id);
      if (switchDeviceCard == null) {
        break missingId;
      }

      id = R.id.switch_header_divider;
      View switchHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (switchHeaderDivider == null) {
        break missingId;
      }

      id = R.id.switch_panel;
      LinearLayout switchPanel = ViewBindings.findChildViewById(rootView, id);
      if (switchPanel == null) {
        break missingId;
      }

      id = R.id.switch_quality_container;
      LinearLayout switchQualityContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchQualityContainer == null) {
        break missingId;
      }

      id = R.id.switch_scrim;
      View switchScrim = ViewBindings.findChildViewById(rootView, id);
      if (switchScrim == null) {
        break missingId;
      }

      id = R.id.tv_quality_high;
      // The four quality labels are separate required fields, so removing any one from the layout
      // makes bind throw for every caller.
      TextView tvQualityHigh = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityHigh == null) {
        break missingId;
      }

      id = R.id.tv_quality_smooth;
      TextView tvQualitySmooth = ViewBindings.findChildViewById(rootView, id);
      if (tvQualitySmooth == null) {
        break missingId;
      }

      id = R.id.tv_quality_standard;
      TextView tvQualityStandard = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityStandard == null) {
        break missingId;
      }

      id = R.id.tv_quality_super;
      TextView tvQualitySuper = ViewBindings.findChildViewById(rootView, id);
      if (tvQualitySuper == null) {
        break missingId;
      }

      id = R.id.tv_switch_current_id;
      TextView tvSwitchCurrentId = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchCurrentId == null) {
        break missingId;
      }

      id = R.id.tv_switch_current_name;
      TextView tvSwitchCurrentName = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchCurrentName == null) {
        break missingId;
      }

      id = R.id.tv_switch_device_count;
      TextView tvSwitchDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchDeviceCount == null) {
        break missingId;
      }

      id = R.id.tv_switch_group;
      TextView tvSwitchGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchGroup == null) {
        break missingId;
      }

      id = R.id.tv_switch_list_mode;
      TextView tvSwitchListMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchListMode == null) {
        break missingId;
      }

      id = R.id.tv_switch_rtt;
      TextView tvSwitchRtt = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchRtt == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed. The FrameLayout cast here throws
      // ClassCastException if the root is another type, since no earlier step checked it.
      return new ViewCloudSwitchPanelBinding((FrameLayout) rootView, btnSwitchCopy, ivSwitchSignal,
          rvSwitchDevices, switchCurrentCard, switchDeviceCard, switchHeaderDivider, switchPanel,
          switchQualityContainer, switchScrim, tvQualityHigh, tvQualitySmooth, tvQualityStandard,
          tvQualitySuper, tvSwitchCurrentId, tvSwitchCurrentName, tvSwitchDeviceCount,
          tvSwitchGroup, tvSwitchListMode, tvSwitchRtt);
    }
    // getResourceName turns the numeric id into a package:type/entry string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
