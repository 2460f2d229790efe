/*
 * Binds a tree inflated from R.layout.activity_anchor_review, whose root is a LinearLayout, to
 * seven typed child fields, one of them an AnchorEditorView. Both inflate overloads build the tree
 * and hand its root to bind. bind checks the seven IDs in declaration order and constructs the
 * binding only when all are present; otherwise it throws a NullPointerException naming the first
 * missing resource.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;
import cn.elnonia.app.workshop.review.AnchorEditorView;

public final class ActivityAnchorReviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AnchorEditorView anchorEditor;

  /**
   * Declared as a TextView, so the view found under this ID must be a TextView or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnPrimary;

  @NonNull
  public final Button btnSecondary;

  @NonNull
  public final TextView tvCaption;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so only bind creates instances; each argument is stored without a check, relying on
   * bind's null tests.
   */
  private ActivityAnchorReviewBinding(@NonNull LinearLayout rootView,
      @NonNull AnchorEditorView anchorEditor, @NonNull TextView btnBack,
      @NonNull Button btnPrimary, @NonNull Button btnSecondary, @NonNull TextView tvCaption,
      @NonNull TextView tvFeedback, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.anchorEditor = anchorEditor;
    this.btnBack = btnBack;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
    this.tvCaption = tvCaption;
    this.tvFeedback = tvFeedback;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnchorReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnchorReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching, when requested, is done by the
    // addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_anchor_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAnchorReviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it naming the failed one. For example, if
    // btnPrimary is missing, id is R.id.btnPrimary at the break and the four later lookups are
    // skipped.
    missingId: {
      id = R.id.anchorEditor;
      AnchorEditorView anchorEditor = ViewBindings.findChildViewById(rootView, id);
      if (anchorEditor == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPrimary;
      Button btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnSecondary;
      Button btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      id = R.id.tvCaption;
      TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvCaption == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new ActivityAnchorReviewBinding((LinearLayout) rootView, anchorEditor, btnBack,
          btnPrimary, btnSecondary, tvCaption, tvFeedback, tvTitle);
    }
    // Resolves the failed numeric ID to its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
