/*
 * Binds the item_review_step layout: a LinearLayout root with eleven child views found by id (four
 * TextView buttons, one LinearLayout row and six TextViews), plus stepRoot, which is the root
 * itself. inflate builds the view and passes it to bind, which fills every field or throws, so a
 * binding is never returned with some children unset.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemReviewStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final TextView btnScDisable;

  @NonNull
  public final TextView btnScSwitch;

  @NonNull
  public final LinearLayout rowSuccessCriteria;

  @NonNull
  public final LinearLayout stepRoot;

  @NonNull
  public final TextView tvFallback;

  @NonNull
  public final TextView tvRawEvent;

  @NonNull
  public final TextView tvStepIcon;

  @NonNull
  public final TextView tvStepName;

  @NonNull
  public final TextView tvSuccessCriteria;

  @NonNull
  public final TextView tvWarning;

  private ItemReviewStepBinding(@NonNull LinearLayout rootView, @NonNull TextView btnDelete,
      @NonNull TextView btnEdit, @NonNull TextView btnScDisable, @NonNull TextView btnScSwitch,
      @NonNull LinearLayout rowSuccessCriteria, @NonNull LinearLayout stepRoot,
      @NonNull TextView tvFallback, @NonNull TextView tvRawEvent, @NonNull TextView tvStepIcon,
      @NonNull TextView tvStepName, @NonNull TextView tvSuccessCriteria,
      @NonNull TextView tvWarning) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnScDisable = btnScDisable;
    this.btnScSwitch = btnScSwitch;
    this.rowSuccessCriteria = rowSuccessCriteria;
    this.stepRoot = stepRoot;
    this.tvFallback = tvFallback;
    this.tvRawEvent = tvRawEvent;
    this.tvStepIcon = tvStepIcon;
    this.tvStepName = tvStepName;
    this.tvSuccessCriteria = tvSuccessCriteria;
    this.tvWarning = tvWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReviewStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReviewStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so parent only supplies layout params; addView below attaches it when
    // asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_review_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReviewStepBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the child that was missing.
    int id;
    // Every lookup that returns null breaks out of this labeled block to the throw below, so later
    // children are never searched. Example: with btnDelete through rowSuccessCriteria present but
    // tvFallback absent, the break happens with id equal to R.id.tvFallback.
    missingId: {
      id = R.id.btnDelete;
      // The result type comes from the assignment, so a view under this id that is not a TextView
      // throws ClassCastException here.
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnScDisable;
      TextView btnScDisable = ViewBindings.findChildViewById(rootView, id);
      if (btnScDisable == null) {
        break missingId;
      }

      id = R.id.btnScSwitch;
      TextView btnScSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnScSwitch == null) {
        break missingId;
      }

      id = R.id.rowSuccessCriteria;
      LinearLayout rowSuccessCriteria = ViewBindings.findChildViewById(rootView, id);
      if (rowSuccessCriteria == null) {
        break missingId;
      }

      // stepRoot needs no lookup and cannot be missing, so id keeps its previous value; a root
      // that is not a LinearLayout throws ClassCastException here.
      LinearLayout stepRoot = (LinearLayout) rootView;

      id = R.id.tvFallback;
      TextView tvFallback = ViewBindings.findChildViewById(rootView, id);
      if (tvFallback == null) {
        break missingId;
      }

      id = R.id.tvRawEvent;
      TextView tvRawEvent = ViewBindings.findChildViewById(rootView, id);
      if (tvRawEvent == null) {
        break missingId;
      }

      id = R.id.tvStepIcon;
      TextView tvStepIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvStepIcon == null) {
        break missingId;
      }

      id = R.id.tvStepName;
      TextView tvStepName = ViewBindings.findChildViewById(rootView, id);
      if (tvStepName == null) {
        break missingId;
      }

      id = R.id.tvSuccessCriteria;
      TextView tvSuccessCriteria = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessCriteria == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      TextView tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      // The root is passed twice: once as rootView for getRoot and once as stepRoot.
      return new ItemReviewStepBinding((LinearLayout) rootView, btnDelete, btnEdit, btnScDisable,
          btnScSwitch, rowSuccessCriteria, stepRoot, tvFallback, tvRawEvent, tvStepIcon, tvStepName,
          tvSuccessCriteria, tvWarning);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
