/*
 * Inflates or wraps item_exchange_select_device and exposes its check box (cb_exchange_new) and
 * two text views (tv_equipment, tv_left_duration) as typed fields next to the root
 * ConstraintLayout. Both inflate overloads inflate without attaching, attach by hand if asked,
 * then hand the root to bind. bind resolves the three children in declaration order and builds the
 * binding only when all are present.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of item_exchange_select_device. Once bind returns, every non-null field holds its view.
 */
public final class ItemExchangeSelectDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbExchangeNew;

  @NonNull
  public final TextView tvEquipment;

  @NonNull
  public final TextView tvLeftDuration;

  private ItemExchangeSelectDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbExchangeNew, @NonNull TextView tvEquipment,
      @NonNull TextView tvLeftDuration) {
    this.rootView = rootView;
    this.cbExchangeNew = cbExchangeNew;
    this.tvEquipment = tvEquipment;
    this.tvLeftDuration = tvLeftDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExchangeSelectDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is detached and has no layout params built for a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExchangeSelectDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false means the inflater returns the layout's own root, so bind can
    // cast it. A null parent is only allowed while attachToParent is false.
    View root = inflater.inflate(R.layout.item_exchange_select_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExchangeSelectDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order cb_exchange_new, tv_equipment, tv_left_duration. The first one that
    // returns null ends the block, and later ids are never checked.
    missingId: {
      id = R.id.cb_exchange_new;
      // The generic result is cast on assignment, so a view with this id but of another type
      // throws ClassCastException rather than reaching the missing-id path.
      AppCompatCheckBox cbExchangeNew = ViewBindings.findChildViewById(rootView, id);
      if (cbExchangeNew == null) {
        break missingId;
      }

      id = R.id.tv_equipment;
      TextView tvEquipment = ViewBindings.findChildViewById(rootView, id);
      if (tvEquipment == null) {
        break missingId;
      }

      id = R.id.tv_left_duration;
      TextView tvLeftDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftDuration == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new ItemExchangeSelectDeviceBinding((ConstraintLayout) rootView, cbExchangeNew,
          tvEquipment, tvLeftDuration);
    }
    // getResourceName throws Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
