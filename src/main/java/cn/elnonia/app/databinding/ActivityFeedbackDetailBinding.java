/*
 * Binds the feedback detail layout. inflate expands its resource and delegates to bind, which
 * finds nine children by id (a Toolbar, two LinearLayouts and six TextViews) and stores them
 * beside the root in final fields. Both entry points run the same lookups, so the check is
 * identical whether this class inflates the tree or the caller passes one in. A missing child
 * stops construction with a NullPointerException naming that view, so bind never returns a binding
 * with a null child field.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.Toolbar;

public final class ActivityFeedbackDetailBinding implements ViewBinding {
  /**
   * Set from the view passed to bind and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar feedbackTitle;

  @NonNull
  public final LinearLayout llAttachments;

  @NonNull
  public final LinearLayout llReplies;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvReplyEmpty;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvType;

  /**
   * Called only from bind, once every child has been found.
   */
  private ActivityFeedbackDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar feedbackTitle, @NonNull LinearLayout llAttachments,
      @NonNull LinearLayout llReplies, @NonNull TextView tvContact, @NonNull TextView tvContent,
      @NonNull TextView tvReplyEmpty, @NonNull TextView tvStatus, @NonNull TextView tvTime,
      @NonNull TextView tvType) {
    this.rootView = rootView;
    this.feedbackTitle = feedbackTitle;
    this.llAttachments = llAttachments;
    this.llReplies = llReplies;
    this.tvContact = tvContact;
    this.tvContent = tvContent;
    this.tvReplyEmpty = tvReplyEmpty;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the tree is neither attached nor given parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps root as the layout's own top view even when attaching. addView
    // below does the attach and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_feedback_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackDetailBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // Lookups stop at the first null and break here with id still on that view, so if tv_status
    // and tv_type are both absent only tv_status is named.
    missingId: {
      id = R.id.feedback_title;
      // Toolbar here is the com.galtator.pro.view class, not a platform one. A view of any other
      // class under feedback_title fails the implicit cast instead of returning null.
      Toolbar feedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTitle == null) {
        break missingId;
      }

      id = R.id.ll_attachments;
      LinearLayout llAttachments = ViewBindings.findChildViewById(rootView, id);
      if (llAttachments == null) {
        break missingId;
      }

      id = R.id.ll_replies;
      LinearLayout llReplies = ViewBindings.findChildViewById(rootView, id);
      if (llReplies == null) {
        break missingId;
      }

      id = R.id.tv_contact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_reply_empty;
      TextView tvReplyEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyEmpty == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // The top element of the layout must be a ConstraintLayout or this cast throws.
      return new ActivityFeedbackDetailBinding((ConstraintLayout) rootView, feedbackTitle,
          llAttachments, llReplies, tvContact, tvContent, tvReplyEmpty, tvStatus, tvTime, tvType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
