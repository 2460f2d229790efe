/*
 * Holds typed references to the twenty views of the activity_workflow_detail layout, whose root is
 * a LinearLayout. The inflate overloads create that root and hand it to bind. bind looks up each
 * required ID in a fixed order and stops at the first absent one, throwing a NullPointerException
 * that names it. Otherwise it passes all twenty views to the private constructor in that same
 * order. Every view is stored as found, with no nested bindings, and all fields are final, so a
 * binding is either complete or never created.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityWorkflowDetailBinding implements ViewBinding {
  /**
   * The LinearLayout root, kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three btn fields are found and typed as TextView, not as a button widget.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final TextView btnPrimary;

  /**
   * heroCaption and stepsContainer are LinearLayouts, so callers can add or remove child views
   * through them.
   */
  @NonNull
  public final LinearLayout heroCaption;

  @NonNull
  public final ImageView ivCabinIcon;

  @NonNull
  public final ImageView ivHero;

  @NonNull
  public final LinearLayout stepsContainer;

  @NonNull
  public final TextView tvBottomHeat;

  @NonNull
  public final TextView tvCabinModel;

  @NonNull
  public final TextView tvEstimatedTime;

  @NonNull
  public final TextView tvGalleryCount;

  @NonNull
  public final TextView tvHeat;

  @NonNull
  public final TextView tvHeroEmpty;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvMoreSteps;

  @NonNull
  public final TextView tvRunStatus;

  @NonNull
  public final TextView tvSourceAuthor;

  @NonNull
  public final TextView tvStepCount;

  @NonNull
  public final TextView tvStepsLoading;

  @NonNull
  public final TextView tvWorkflowName;

  /**
   * Private; bind is the only caller, and it passes the views by position. The parameter order
   * here must therefore match the argument order there. Two TextViews swapped in one place but not
   * the other would still compile and would bind the wrong views.
   */
  private ActivityWorkflowDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBack, @NonNull TextView btnEdit, @NonNull TextView btnPrimary,
      @NonNull LinearLayout heroCaption, @NonNull ImageView ivCabinIcon, @NonNull ImageView ivHero,
      @NonNull LinearLayout stepsContainer, @NonNull TextView tvBottomHeat,
      @NonNull TextView tvCabinModel, @NonNull TextView tvEstimatedTime,
      @NonNull TextView tvGalleryCount, @NonNull TextView tvHeat, @NonNull TextView tvHeroEmpty,
      @NonNull TextView tvIntro, @NonNull TextView tvMoreSteps, @NonNull TextView tvRunStatus,
      @NonNull TextView tvSourceAuthor, @NonNull TextView tvStepCount,
      @NonNull TextView tvStepsLoading, @NonNull TextView tvWorkflowName) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEdit = btnEdit;
    this.btnPrimary = btnPrimary;
    this.heroCaption = heroCaption;
    this.ivCabinIcon = ivCabinIcon;
    this.ivHero = ivHero;
    this.stepsContainer = stepsContainer;
    this.tvBottomHeat = tvBottomHeat;
    this.tvCabinModel = tvCabinModel;
    this.tvEstimatedTime = tvEstimatedTime;
    this.tvGalleryCount = tvGalleryCount;
    this.tvHeat = tvHeat;
    this.tvHeroEmpty = tvHeroEmpty;
    this.tvIntro = tvIntro;
    this.tvMoreSteps = tvMoreSteps;
    this.tvRunStatus = tvRunStatus;
    this.tvSourceAuthor = tvSourceAuthor;
    this.tvStepCount = tvStepCount;
    this.tvStepsLoading = tvStepsLoading;
    this.tvWorkflowName = tvWorkflowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkflowDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from the inflater and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkflowDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. parent only serves for LayoutParams, and the manual addView
    // below keeps the return value the layout root.
    View root = inflater.inflate(R.layout.activity_workflow_detail, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkflowDetailBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its ID can be reported.
    int id;
    // Each step sets id before its lookup, so on a break id names the view that failed. With
    // tvHeat and tvIntro both missing, the walk stops at tvHeat and reports only that ID; lookups
    // after it are never attempted.
    missingId: {
      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnPrimary;
      TextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.heroCaption;
      LinearLayout heroCaption = ViewBindings.findChildViewById(rootView, id);
      if (heroCaption == null) {
        break missingId;
      }

      id = R.id.ivCabinIcon;
      ImageView ivCabinIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCabinIcon == null) {
        break missingId;
      }

      id = R.id.ivHero;
      ImageView ivHero = ViewBindings.findChildViewById(rootView, id);
      if (ivHero == null) {
        break missingId;
      }

      id = R.id.stepsContainer;
      LinearLayout stepsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepsContainer == null) {
        break missingId;
      }

      id = R.id.tvBottomHeat;
      TextView tvBottomHeat = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomHeat == null) {
        break missingId;
      }

      id = R.id.tvCabinModel;
      TextView tvCabinModel = ViewBindings.findChildViewById(rootView, id);
      if (tvCabinModel == null) {
        break missingId;
      }

      id = R.id.tvEstimatedTime;
      TextView tvEstimatedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedTime == null) {
        break missingId;
      }

      id = R.id.tvGalleryCount;
      TextView tvGalleryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryCount == null) {
        break missingId;
      }

      id = R.id.tvHeat;
      TextView tvHeat = ViewBindings.findChildViewById(rootView, id);
      if (tvHeat == null) {
        break missingId;
      }

      id = R.id.tvHeroEmpty;
      TextView tvHeroEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroEmpty == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tvMoreSteps;
      TextView tvMoreSteps = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreSteps == null) {
        break missingId;
      }

      id = R.id.tvRunStatus;
      TextView tvRunStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRunStatus == null) {
        break missingId;
      }

      id = R.id.tvSourceAuthor;
      TextView tvSourceAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceAuthor == null) {
        break missingId;
      }

      id = R.id.tvStepCount;
      TextView tvStepCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStepCount == null) {
        break missingId;
      }

      id = R.id.tvStepsLoading;
      TextView tvStepsLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvStepsLoading == null) {
        break missingId;
      }

      // tvWorkflowName is the last lookup, so its absence is reported only when every earlier view
      // exists.
      id = R.id.tvWorkflowName;
      TextView tvWorkflowName = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkflowName == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null. The cast requires the bound view
      // to be a LinearLayout; otherwise a ClassCastException is thrown.
      return new ActivityWorkflowDetailBinding((LinearLayout) rootView, btnBack, btnEdit, btnPrimary,
          heroCaption, ivCabinIcon, ivHero, stepsContainer, tvBottomHeat, tvCabinModel,
          tvEstimatedTime, tvGalleryCount, tvHeat, tvHeroEmpty, tvIntro, tvMoreSteps, tvRunStatus,
          tvSourceAuthor, tvStepCount, tvStepsLoading, tvWorkflowName);
    }
    // getResourceName gives the full package:type/entry name for the failed ID, and the failure
    // surfaces as a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
