/*
 * Binds the feedback submission form. inflate expands the layout and passes its root to bind,
 * which looks up eleven children by id (two EditTexts, a Toolbar, a FrameLayout, a LinearLayout
 * and six TextViews) and then hands them to the private constructor. Calling bind on a tree the
 * caller has already inflated runs the same lookups. The binding reads no input and registers no
 * listeners; it only gives typed, final references to the views.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.Toolbar;

public final class ActivityFeedbackSubmitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etContact;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final Toolbar feedbackTitle;

  @NonNull
  public final FrameLayout flAddAttach;

  @NonNull
  public final LinearLayout llAttachments;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvSubmit;

  /**
   * tvType1 to tvType4 are four separate fields, not an array, so code that chooses one by number
   * must map the number to the field itself.
   */
  @NonNull
  public final TextView tvType1;

  @NonNull
  public final TextView tvType2;

  @NonNull
  public final TextView tvType3;

  @NonNull
  public final TextView tvType4;

  /**
   * Only bind calls this, after confirming that all eleven views exist.
   */
  private ActivityFeedbackSubmitBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etContact, @NonNull EditText etContent, @NonNull Toolbar feedbackTitle,
      @NonNull FrameLayout flAddAttach, @NonNull LinearLayout llAttachments,
      @NonNull TextView tvCount, @NonNull TextView tvSubmit, @NonNull TextView tvType1,
      @NonNull TextView tvType2, @NonNull TextView tvType3, @NonNull TextView tvType4) {
    this.rootView = rootView;
    this.etContact = etContact;
    this.etContent = etContent;
    this.feedbackTitle = feedbackTitle;
    this.flAddAttach = flAddAttach;
    this.llAttachments = llAttachments;
    this.tvCount = tvCount;
    this.tvSubmit = tvSubmit;
    this.tvType1 = tvType1;
    this.tvType2 = tvType2;
    this.tvType3 = tvType3;
    this.tvType4 = tvType4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackSubmitBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackSubmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so root stays the layout's top view. attachToParent true
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_feedback_submit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackSubmitBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // Any null lookup breaks to the throw with id left on that view. Both EditTexts are checked
    // first, so a missing et_content is the one reported even if tv_type_4 is also absent.
    missingId: {
      id = R.id.et_contact;
      // The result is cast to EditText on assignment, so a view that is not an EditText under
      // et_contact throws ClassCastException rather than breaking out.
      EditText etContact = ViewBindings.findChildViewById(rootView, id);
      if (etContact == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.feedback_title;
      Toolbar feedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTitle == null) {
        break missingId;
      }

      id = R.id.fl_add_attach;
      FrameLayout flAddAttach = ViewBindings.findChildViewById(rootView, id);
      if (flAddAttach == null) {
        break missingId;
      }

      id = R.id.ll_attachments;
      LinearLayout llAttachments = ViewBindings.findChildViewById(rootView, id);
      if (llAttachments == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      // The resource ids keep an underscore before the digit that the field names drop: tv_type_1
      // fills tvType1.
      id = R.id.tv_type_1;
      TextView tvType1 = ViewBindings.findChildViewById(rootView, id);
      if (tvType1 == null) {
        break missingId;
      }

      id = R.id.tv_type_2;
      TextView tvType2 = ViewBindings.findChildViewById(rootView, id);
      if (tvType2 == null) {
        break missingId;
      }

      id = R.id.tv_type_3;
      TextView tvType3 = ViewBindings.findChildViewById(rootView, id);
      if (tvType3 == null) {
        break missingId;
      }

      id = R.id.tv_type_4;
      TextView tvType4 = ViewBindings.findChildViewById(rootView, id);
      if (tvType4 == null) {
        break missingId;
      }

      // Unchecked cast of the root: the layout's top element must be a ConstraintLayout.
      return new ActivityFeedbackSubmitBinding((ConstraintLayout) rootView, etContact, etContent,
          feedbackTitle, flAddAttach, llAttachments, tvCount, tvSubmit, tvType1, tvType2, tvType3,
          tvType4);
    }
    // Reached only through break. The message carries the full package:type/entry name of the
    // first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
