/*
 * Wraps the inflated popup_renew_by_code layout, exposing its root and twelve child views,
 * including two nested ConstraintLayouts and two TextInputView fields, as typed final fields. Both
 * inflate overloads pass the root to bind. bind looks up each child in a fixed order and calls the
 * private constructor only when all twelve are found. If a view is missing, bind throws and names
 * the first missing id, so every field of a returned binding refers to a view.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.widget.TextInputView;

/**
 * Typed references to the views of popup_renew_by_code. Once bind returns, every non-null field holds its view.
 */
public final class PopupRenewByCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout nested inside the root; it is distinct from rootView and is found by id,
   * not taken from getRoot.
   */
  @NonNull
  public final ConstraintLayout clBody1;

  @NonNull
  public final ConstraintLayout clBody2;

  /**
   * TextInputView is passed to findChildViewById, whose type bound requires a View subclass, so it
   * is used here only as a view found by id.
   */
  @NonNull
  public final TextInputView etCode;

  @NonNull
  public final ImageView ivCheckResult;

  @NonNull
  public final TextInputView queryCode;

  @NonNull
  public final TextView tvCheckResult;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvGood;

  @NonNull
  public final TextView tvQuery1;

  @NonNull
  public final TextView tvQuery2;

  @NonNull
  public final TextView tvRenew;

  @NonNull
  public final TextView tvSpec;

  /**
   * Private, so bind is the only way to construct an instance and every argument has been checked
   * for presence first.
   */
  private PopupRenewByCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBody1, @NonNull ConstraintLayout clBody2,
      @NonNull TextInputView etCode, @NonNull ImageView ivCheckResult,
      @NonNull TextInputView queryCode, @NonNull TextView tvCheckResult,
      @NonNull TextView tvDuration, @NonNull TextView tvGood, @NonNull TextView tvQuery1,
      @NonNull TextView tvQuery2, @NonNull TextView tvRenew, @NonNull TextView tvSpec) {
    this.rootView = rootView;
    this.clBody1 = clBody1;
    this.clBody2 = clBody2;
    this.etCode = etCode;
    this.ivCheckResult = ivCheckResult;
    this.queryCode = queryCode;
    this.tvCheckResult = tvCheckResult;
    this.tvDuration = tvDuration;
    this.tvGood = tvGood;
    this.tvQuery1 = tvQuery1;
    this.tvQuery2 = tvQuery2;
    this.tvRenew = tvRenew;
    this.tvSpec = tvSpec;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRenewByCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRenewByCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind searches the layout root; a true attachToParent needs a non-null
    // parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.popup_renew_by_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRenewByCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A null lookup breaks out to the throw below, with id still naming the view that was not
    // found.
    missingId: {
      id = R.id.cl_body1;
      // Must be a ConstraintLayout or a subclass, or the typed assignment throws
      // ClassCastException rather than reporting a missing view.
      ConstraintLayout clBody1 = ViewBindings.findChildViewById(rootView, id);
      if (clBody1 == null) {
        break missingId;
      }

      id = R.id.cl_body2;
      ConstraintLayout clBody2 = ViewBindings.findChildViewById(rootView, id);
      if (clBody2 == null) {
        break missingId;
      }

      id = R.id.et_code;
      // et_code is looked up before query_code, so if both are absent the exception names et_code.
      TextInputView etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.iv_check_result;
      ImageView ivCheckResult = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckResult == null) {
        break missingId;
      }

      id = R.id.query_code;
      TextInputView queryCode = ViewBindings.findChildViewById(rootView, id);
      if (queryCode == null) {
        break missingId;
      }

      id = R.id.tv_check_result;
      TextView tvCheckResult = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckResult == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_good;
      TextView tvGood = ViewBindings.findChildViewById(rootView, id);
      if (tvGood == null) {
        break missingId;
      }

      // Lookup order matters only for reporting: if tv_query1 and tv_spec are both missing, the
      // block exits at tv_query1 and the message names it.
      id = R.id.tv_query1;
      TextView tvQuery1 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuery1 == null) {
        break missingId;
      }

      id = R.id.tv_query2;
      TextView tvQuery2 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuery2 == null) {
        break missingId;
      }

      id = R.id.tv_renew;
      TextView tvRenew = ViewBindings.findChildViewById(rootView, id);
      if (tvRenew == null) {
        break missingId;
      }

      id = R.id.tv_spec;
      TextView tvSpec = ViewBindings.findChildViewById(rootView, id);
      if (tvSpec == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast throws ClassCastException if the
      // root given to bind is not a ConstraintLayout.
      return new PopupRenewByCodeBinding((ConstraintLayout) rootView, clBody1, clBody2, etCode,
          ivCheckResult, queryCode, tvCheckResult, tvDuration, tvGood, tvQuery1, tvQuery2, tvRenew,
          tvSpec);
    }
    // Resolves the failing numeric id to its resource name, in package:type/entry form, so the
    // exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
