/*
 * Holds typed references to the views of the fragment_device_transfer layout, so callers reach
 * them without their own findViewById calls. Either inflate overload builds the view tree and
 * hands its root to bind. bind looks up eighteen required child views by ID and passes them to the
 * private constructor only when every one was found. If any view is absent, binding stops with a
 * NullPointerException that names the first missing ID. The result is read-only: every field is
 * final and set once, and getRoot returns the view given to bind, cast to ConstraintLayout.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.kyleduo.switchbutton.SwitchButton;
import com.galtator.widget.TextInputView;

/**
 * Implementing ViewBinding lets generic fragment code fetch the root through getRoot without
 * knowing the concrete binding class.
 */
public final class FragmentDeviceTransferBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot, whose return type is
   * narrowed to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field from here on references a child view found under the root by bind; none can
   * be null, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final LinearLayout btnConfirm;

  @NonNull
  public final AppCompatCheckBox cbAgree;

  @NonNull
  public final ConstraintLayout clSelectDevice;

  @NonNull
  public final ConstraintLayout clTransferClearData;

  @NonNull
  public final LinearLayout clTransferRoot;

  @NonNull
  public final ImageView deviceTransferArrow;

  @NonNull
  public final TextInputView etPhone;

  @NonNull
  public final FrameLayout flDeviceContent;

  @NonNull
  public final LinearLayout llEmptyDevice;

  @NonNull
  public final RecyclerView rvDeviceTransfer;

  @NonNull
  public final SwitchButton sbTransferClearData;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDeviceTransferTitle;

  @NonNull
  public final TextView tvTransferClearDataDesc;

  @NonNull
  public final TextView tvTransferClearDataTitle;

  @NonNull
  public final TextView tvTransferInfo;

  @NonNull
  public final TextView tvTransferProtocol;

  @NonNull
  public final TextView tvTransferTip;

  /**
   * Only bind calls this, after all eighteen lookups succeeded, so every argument arrives non-null
   * and in field order; adding a view means extending the field list, this parameter list and the
   * call in bind together.
   */
  private FragmentDeviceTransferBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnConfirm, @NonNull AppCompatCheckBox cbAgree,
      @NonNull ConstraintLayout clSelectDevice, @NonNull ConstraintLayout clTransferClearData,
      @NonNull LinearLayout clTransferRoot, @NonNull ImageView deviceTransferArrow,
      @NonNull TextInputView etPhone, @NonNull FrameLayout flDeviceContent,
      @NonNull LinearLayout llEmptyDevice, @NonNull RecyclerView rvDeviceTransfer,
      @NonNull SwitchButton sbTransferClearData, @NonNull TextView tvCount,
      @NonNull TextView tvDeviceTransferTitle, @NonNull TextView tvTransferClearDataDesc,
      @NonNull TextView tvTransferClearDataTitle, @NonNull TextView tvTransferInfo,
      @NonNull TextView tvTransferProtocol, @NonNull TextView tvTransferTip) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.cbAgree = cbAgree;
    this.clSelectDevice = clSelectDevice;
    this.clTransferClearData = clTransferClearData;
    this.clTransferRoot = clTransferRoot;
    this.deviceTransferArrow = deviceTransferArrow;
    this.etPhone = etPhone;
    this.flDeviceContent = flDeviceContent;
    this.llEmptyDevice = llEmptyDevice;
    this.rvDeviceTransfer = rvDeviceTransfer;
    this.sbTransferClearData = sbTransferClearData;
    this.tvCount = tvCount;
    this.tvDeviceTransferTitle = tvDeviceTransferTitle;
    this.tvTransferClearDataDesc = tvTransferClearDataDesc;
    this.tvTransferClearDataTitle = tvTransferClearDataTitle;
    this.tvTransferInfo = tvTransferInfo;
    this.tvTransferProtocol = tvTransferProtocol;
    this.tvTransferTip = tvTransferTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root gets no layout params from a parent and stays detached until
   * the caller adds it somewhere.
   */
  @NonNull
  public static FragmentDeviceTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step; the returned binding's root is the freshly inflated layout,
   * whether or not it was attached.
   */
  @NonNull
  public static FragmentDeviceTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // while still returning the inflated root; with attach true LayoutInflater would return parent
    // instead, and that is what would reach bind.
    View root = inflater.inflate(R.layout.fragment_device_transfer, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of rootView in a fixed order and builds the binding; rootView
   * itself must be a ConstraintLayout, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static FragmentDeviceTransferBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still holds the ID of the view that was not
    // found.
    int id;
    // Labeled block: the first failed lookup breaks out to the error path below, skipping the
    // remaining lookups and the construction, so only one missing ID is ever reported.
    missingId: {
      id = R.id.btn_confirm;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
      // returns null when no view carries the ID; the result is assigned straight to the expected
      // type, so a view of another class under this ID fails with ClassCastException.
      LinearLayout btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cb_agree;
      AppCompatCheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.cl_select_device;
      ConstraintLayout clSelectDevice = ViewBindings.findChildViewById(rootView, id);
      if (clSelectDevice == null) {
        break missingId;
      }

      id = R.id.cl_transfer_clear_data;
      ConstraintLayout clTransferClearData = ViewBindings.findChildViewById(rootView, id);
      if (clTransferClearData == null) {
        break missingId;
      }

      id = R.id.cl_transfer_root;
      LinearLayout clTransferRoot = ViewBindings.findChildViewById(rootView, id);
      if (clTransferRoot == null) {
        break missingId;
      }

      id = R.id.device_transfer_arrow;
      ImageView deviceTransferArrow = ViewBindings.findChildViewById(rootView, id);
      if (deviceTransferArrow == null) {
        break missingId;
      }

      id = R.id.et_phone;
      TextInputView etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.fl_device_content;
      FrameLayout flDeviceContent = ViewBindings.findChildViewById(rootView, id);
      if (flDeviceContent == null) {
        break missingId;
      }

      id = R.id.ll_empty_device;
      LinearLayout llEmptyDevice = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyDevice == null) {
        break missingId;
      }

      id = R.id.rv_device_transfer;
      RecyclerView rvDeviceTransfer = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceTransfer == null) {
        break missingId;
      }

      id = R.id.sb_transfer_clear_data;
      SwitchButton sbTransferClearData = ViewBindings.findChildViewById(rootView, id);
      if (sbTransferClearData == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_device_transfer_title;
      TextView tvDeviceTransferTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceTransferTitle == null) {
        break missingId;
      }

      id = R.id.tv_transfer_clear_data_desc;
      TextView tvTransferClearDataDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferClearDataDesc == null) {
        break missingId;
      }

      id = R.id.tv_transfer_clear_data_title;
      TextView tvTransferClearDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferClearDataTitle == null) {
        break missingId;
      }

      id = R.id.tv_transfer_info;
      TextView tvTransferInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferInfo == null) {
        break missingId;
      }

      id = R.id.tv_transfer_protocol;
      TextView tvTransferProtocol = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferProtocol == null) {
        break missingId;
      }

      id = R.id.tv_transfer_tip;
      TextView tvTransferTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferTip == null) {
        break missingId;
      }

      // Reached only when all eighteen views were found.
      return new FragmentDeviceTransferBinding((ConstraintLayout) rootView, btnConfirm, cbAgree,
          clSelectDevice, clTransferClearData, clTransferRoot, deviceTransferArrow, etPhone,
          flDeviceContent, llEmptyDevice, rvDeviceTransfer, sbTransferClearData, tvCount,
          tvDeviceTransferTitle, tvTransferClearDataDesc, tvTransferClearDataTitle, tvTransferInfo,
          tvTransferProtocol, tvTransferTip);
    }
    // getResourceName turns the numeric ID into package:type/entry form; for example, if cb_agree
    // is absent, id equals R.id.cb_agree at the break and the message ends in id/cb_agree.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a layout that lacks a required view fails at inflation rather than
    // at a later null field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
