/*
 * Gives typed access to the views of the popup_grant_transfer_device_select layout: a
 * device-picking sheet with a search field and its icon and clear button, a RecyclerView of
 * devices, a progress bar, an empty-state layout, a selection hint, and a footer with cancel and
 * confirm. Both inflate overloads inflate the layout and hand the root to bind. bind resolves
 * fourteen required children by id in a fixed order. It returns a binding only when all fourteen
 * are present, and otherwise throws naming the first one missing. No listeners, adapters or state
 * are set up here; the caller wires behaviour onto these fields.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class PopupGrantTransferDeviceSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final FrameLayout footerBar;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivSearchClear;

  @NonNull
  public final ImageView ivSearchIcon;

  /**
   * Required like every other field, so removing the empty-state view from the layout makes bind
   * throw. Hiding it instead keeps bind working.
   */
  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final ConstraintLayout layoutSearch;

  /**
   * Same rule as the empty layout: loading and empty states can only be toggled through
   * visibility, because bind fails if either view is absent.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * bind only stores the reference and sets neither an adapter nor a layout manager on it.
   */
  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final TextView tvSelectedHint;

  @NonNull
  public final TextView tvTitle;

  private PopupGrantTransferDeviceSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull View dragHandle,
      @NonNull EditText etSearch, @NonNull FrameLayout footerBar, @NonNull ImageView ivClose,
      @NonNull ImageView ivSearchClear, @NonNull ImageView ivSearchIcon,
      @NonNull LinearLayout layoutEmpty, @NonNull ConstraintLayout layoutSearch,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvDevices,
      @NonNull TextView tvSelectedHint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.dragHandle = dragHandle;
    this.etSearch = etSearch;
    this.footerBar = footerBar;
    this.ivClose = ivClose;
    this.ivSearchClear = ivSearchClear;
    this.ivSearchIcon = ivSearchIcon;
    this.layoutEmpty = layoutEmpty;
    this.layoutSearch = layoutSearch;
    this.progressBar = progressBar;
    this.rvDevices = rvDevices;
    this.tvSelectedHint = tvSelectedHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGrantTransferDeviceSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGrantTransferDeviceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params for that parent, yet
    // still returns the root itself for bind. A null parent with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.popup_grant_transfer_device_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGrantTransferDeviceSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The lookups run in alphabetical order of id, and that order decides which id the error
    // reports. If layout_empty and rv_devices were both gone, the message names layout_empty.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.et_search;
      // findChildViewById is generic and the cast happens on this assignment. A view with id
      // et_search that is not an EditText throws ClassCastException rather than the missing-view
      // error.
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.footer_bar;
      FrameLayout footerBar = ViewBindings.findChildViewById(rootView, id);
      if (footerBar == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.iv_search_icon;
      ImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIcon == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_search;
      ConstraintLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_devices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.tv_selected_hint;
      TextView tvSelectedHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedHint == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All fourteen lookups have passed at this point. The cast then requires the layout root to
      // be a ConstraintLayout.
      return new PopupGrantTransferDeviceSelectBinding((ConstraintLayout) rootView, btnCancel,
          btnConfirm, dragHandle, etSearch, footerBar, ivClose, ivSearchClear, ivSearchIcon,
          layoutEmpty, layoutSearch, progressBar, rvDevices, tvSelectedHint, tvTitle);
    }
    // Only reachable via a break; id is the failed lookup, turned into a package:id/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
