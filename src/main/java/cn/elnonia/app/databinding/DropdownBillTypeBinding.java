/*
 * Wraps the dropdown_bill_type layout, whose only required child is the RecyclerView rv_bill_type
 * under a ConstraintLayout root; bind finds it, and both inflate overloads delegate to bind.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of dropdown_bill_type. Once bind returns, every non-null field holds its view.
 */
public final class DropdownBillTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as a plain RecyclerView; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView rvBillType;

  private DropdownBillTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvBillType) {
    this.rootView = rootView;
    this.rvBillType = rvBillType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DropdownBillTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DropdownBillTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added to parent only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dropdown_bill_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropdownBillTypeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // With a single lookup, the error path runs exactly when rv_bill_type is absent.
    missingId: {
      id = R.id.rv_bill_type;
      RecyclerView rvBillType = ViewBindings.findChildViewById(rootView, id);
      if (rvBillType == null) {
        break missingId;
      }

      return new DropdownBillTypeBinding((ConstraintLayout) rootView, rvBillType);
    }
    // Gives a readable name such as package:id/rv_bill_type for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
