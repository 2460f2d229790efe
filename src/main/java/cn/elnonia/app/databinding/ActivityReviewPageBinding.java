/*
 * Gives typed access to the views of the activity_review_page layout, whose root is a FrameLayout.
 * Both inflate overloads inflate that layout and funnel into bind. bind resolves thirty-one child
 * views by id in the order written, wraps the testRunBanner view in its own binding, and takes
 * rootFrame from the root itself. The first id that cannot be found ends the lookup and is
 * reported by name in a NullPointerException. All fields are final and set only by the private
 * constructor, so one binding keeps the same views for its lifetime.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityReviewPageBinding implements ViewBinding {
  /**
   * Same object as rootFrame; this one backs getRoot, while rootFrame exposes the root as a public
   * field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionsRow;

  @NonNull
  public final Button btnAddStep;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnCancelOrchestration;

  @NonNull
  public final TextView btnEditName;

  @NonNull
  public final Button btnEndOrchestration;

  @NonNull
  public final Button btnReRecord;

  @NonNull
  public final Button btnRetryNaming;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnTestRun;

  @NonNull
  public final LinearLayout contentColumn;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final LinearLayout markPageStrip;

  @NonNull
  public final LinearLayout markPagesSection;

  @NonNull
  public final LinearLayout nameRow;

  @NonNull
  public final LinearLayout paramsContainer;

  @NonNull
  public final ProgressBar pbOrchestrating;

  @NonNull
  public final ProgressBar pbOrchestratingSpinner;

  @NonNull
  public final ImageView pipThumbnail;

  /**
   * Not looked up by id: bind assigns it the root view, so it and getRoot return the same
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final RecyclerView rvSteps;

  @NonNull
  public final NestedScrollView scrollReady;

  @NonNull
  public final LinearLayout skeletonContainer;

  /**
   * Holds a binding for the included banner rather than a raw view; the banner's own views are
   * reached through it.
   */
  @NonNull
  public final BannerTestRunBinding testRunBanner;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvInfoText;

  @NonNull
  public final TextView tvMarkPagesTitle;

  @NonNull
  public final TextView tvParamsHeader;

  @NonNull
  public final TextView tvStatusBanner;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWorkflowName;

  /**
   * Takes its arguments in the order bind passes them, one per field; it is private, so bind is
   * the only way to build an instance.
   */
  private ActivityReviewPageBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout actionsRow, @NonNull Button btnAddStep, @NonNull TextView btnBack,
      @NonNull Button btnCancelOrchestration, @NonNull TextView btnEditName,
      @NonNull Button btnEndOrchestration, @NonNull Button btnReRecord,
      @NonNull Button btnRetryNaming, @NonNull Button btnSave, @NonNull Button btnTestRun,
      @NonNull LinearLayout contentColumn, @NonNull LinearLayout headerRow,
      @NonNull LinearLayout markPageStrip, @NonNull LinearLayout markPagesSection,
      @NonNull LinearLayout nameRow, @NonNull LinearLayout paramsContainer,
      @NonNull ProgressBar pbOrchestrating, @NonNull ProgressBar pbOrchestratingSpinner,
      @NonNull ImageView pipThumbnail, @NonNull FrameLayout rootFrame,
      @NonNull RecyclerView rvSteps, @NonNull NestedScrollView scrollReady,
      @NonNull LinearLayout skeletonContainer, @NonNull BannerTestRunBinding testRunBanner,
      @NonNull TextView tvError, @NonNull TextView tvInfoText,
      @NonNull TextView tvMarkPagesTitle, @NonNull TextView tvParamsHeader,
      @NonNull TextView tvStatusBanner, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle,
      @NonNull TextView tvWorkflowName) {
    // Only stores references; no view is touched, so constructing a binding has no effect on the
    // view tree.
    this.rootView = rootView;
    this.actionsRow = actionsRow;
    this.btnAddStep = btnAddStep;
    this.btnBack = btnBack;
    this.btnCancelOrchestration = btnCancelOrchestration;
    this.btnEditName = btnEditName;
    this.btnEndOrchestration = btnEndOrchestration;
    this.btnReRecord = btnReRecord;
    this.btnRetryNaming = btnRetryNaming;
    this.btnSave = btnSave;
    this.btnTestRun = btnTestRun;
    this.contentColumn = contentColumn;
    this.headerRow = headerRow;
    this.markPageStrip = markPageStrip;
    this.markPagesSection = markPagesSection;
    this.nameRow = nameRow;
    this.paramsContainer = paramsContainer;
    this.pbOrchestrating = pbOrchestrating;
    this.pbOrchestratingSpinner = pbOrchestratingSpinner;
    this.pipThumbnail = pipThumbnail;
    this.rootFrame = rootFrame;
    this.rvSteps = rvSteps;
    this.scrollReady = scrollReady;
    this.skeletonContainer = skeletonContainer;
    this.testRunBanner = testRunBanner;
    this.tvError = tvError;
    this.tvInfoText = tvInfoText;
    this.tvMarkPagesTitle = tvMarkPagesTitle;
    this.tvParamsHeader = tvParamsHeader;
    this.tvStatusBanner = tvStatusBanner;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvWorkflowName = tvWorkflowName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view that bind received, typed as FrameLayout.
    return rootView;
  }

  @NonNull
  public static ActivityReviewPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not applied and the root is
    // not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReviewPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced false so that inflate returns the layout root itself and attaching
    // stays under the explicit addView below; parent still supplies layout params when given.
    View root = inflater.inflate(R.layout.activity_review_page, parent, false);
    // When true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws with the root already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityReviewPageBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id to report it.
    int id;
    // This is a labeled block, not a loop: break missingId jumps past the return to the error
    // code. The String also named missingId later does not clash, as Java keeps labels in their
    // own namespace.
    missingId: {
      id = R.id.actionsRow;
      // findChildViewById walks each direct child of the root and searches beneath it. It finds
      // only descendants, never the root, and returns null when the id is absent.
      LinearLayout actionsRow = ViewBindings.findChildViewById(rootView, id);
      if (actionsRow == null) {
        break missingId;
      }

      id = R.id.btnAddStep;
      // Lookup order matters only for which id is reported; each lookup is independent of the
      // views found before it.
      Button btnAddStep = ViewBindings.findChildViewById(rootView, id);
      if (btnAddStep == null) {
        break missingId;
      }

      id = R.id.btnBack;
      // The generic return type makes this assignment a checked cast: the view with this id must
      // be a TextView or a subclass such as Button, otherwise ClassCastException is thrown.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCancelOrchestration;
      Button btnCancelOrchestration = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelOrchestration == null) {
        break missingId;
      }

      id = R.id.btnEditName;
      TextView btnEditName = ViewBindings.findChildViewById(rootView, id);
      if (btnEditName == null) {
        break missingId;
      }

      id = R.id.btnEndOrchestration;
      Button btnEndOrchestration = ViewBindings.findChildViewById(rootView, id);
      if (btnEndOrchestration == null) {
        break missingId;
      }

      id = R.id.btnReRecord;
      Button btnReRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnReRecord == null) {
        break missingId;
      }

      id = R.id.btnRetryNaming;
      Button btnRetryNaming = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryNaming == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnTestRun;
      Button btnTestRun = ViewBindings.findChildViewById(rootView, id);
      if (btnTestRun == null) {
        break missingId;
      }

      id = R.id.contentColumn;
      LinearLayout contentColumn = ViewBindings.findChildViewById(rootView, id);
      if (contentColumn == null) {
        break missingId;
      }

      id = R.id.headerRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.markPageStrip;
      LinearLayout markPageStrip = ViewBindings.findChildViewById(rootView, id);
      if (markPageStrip == null) {
        break missingId;
      }

      id = R.id.markPagesSection;
      LinearLayout markPagesSection = ViewBindings.findChildViewById(rootView, id);
      if (markPagesSection == null) {
        break missingId;
      }

      id = R.id.nameRow;
      LinearLayout nameRow = ViewBindings.findChildViewById(rootView, id);
      if (nameRow == null) {
        break missingId;
      }

      id = R.id.paramsContainer;
      LinearLayout paramsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paramsContainer == null) {
        break missingId;
      }

      id = R.id.pbOrchestrating;
      ProgressBar pbOrchestrating = ViewBindings.findChildViewById(rootView, id);
      if (pbOrchestrating == null) {
        break missingId;
      }

      id = R.id.pbOrchestratingSpinner;
      ProgressBar pbOrchestratingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pbOrchestratingSpinner == null) {
        break missingId;
      }

      id = R.id.pipThumbnail;
      ImageView pipThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (pipThumbnail == null) {
        break missingId;
      }

      // The root is used directly because findChildViewById never matches the root itself. This
      // cast, like the one at construction, fails with ClassCastException if the root is not a
      // FrameLayout.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.rvSteps;
      RecyclerView rvSteps = ViewBindings.findChildViewById(rootView, id);
      if (rvSteps == null) {
        break missingId;
      }

      id = R.id.scrollReady;
      NestedScrollView scrollReady = ViewBindings.findChildViewById(rootView, id);
      if (scrollReady == null) {
        break missingId;
      }

      id = R.id.skeletonContainer;
      LinearLayout skeletonContainer = ViewBindings.findChildViewById(rootView, id);
      if (skeletonContainer == null) {
        break missingId;
      }

      id = R.id.testRunBanner;
      // Looked up as a plain View because only its binding is stored; its concrete type does not
      // matter here.
      View testRunBanner = ViewBindings.findChildViewById(rootView, id);
      if (testRunBanner == null) {
        break missingId;
      }
      // Binding the banner happens before the tv lookups, so an exception from it leaves those
      // views unchecked.
      BannerTestRunBinding binding_testRunBanner = BannerTestRunBinding.bind(testRunBanner);

      id = R.id.tvError;
      // Worked order: if both tvError and tvTitle are absent, the block exits here with id set to
      // tvError, and only that name appears in the message.
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvInfoText;
      TextView tvInfoText = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoText == null) {
        break missingId;
      }

      id = R.id.tvMarkPagesTitle;
      TextView tvMarkPagesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkPagesTitle == null) {
        break missingId;
      }

      id = R.id.tvParamsHeader;
      TextView tvParamsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvParamsHeader == null) {
        break missingId;
      }

      id = R.id.tvStatusBanner;
      TextView tvStatusBanner = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusBanner == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvWorkflowName;
      TextView tvWorkflowName = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkflowName == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups succeed; rootView and rootFrame are passed as the
      // same object, and the banner goes in as its binding, not its view.
      return new ActivityReviewPageBinding((FrameLayout) rootView, actionsRow, btnAddStep, btnBack,
          btnCancelOrchestration, btnEditName, btnEndOrchestration, btnReRecord, btnRetryNaming,
          btnSave, btnTestRun, contentColumn, headerRow, markPageStrip, markPagesSection, nameRow,
          paramsContainer, pbOrchestrating, pbOrchestratingSpinner, pipThumbnail, rootFrame,
          rvSteps, scrollReady, skeletonContainer, binding_testRunBanner, tvError, tvInfoText,
          tvMarkPagesTitle, tvParamsHeader, tvStatusBanner, tvSubtitle, tvTitle, tvWorkflowName);
    }
    // getResourceName yields "package:type/entry", e.g. "cn.elnonia.app:id/tvTitle". For an id
    // these resources do not know, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so bind declares nothing. Callers see it at inflate time, with a
    // message such as one ending in id/tvWorkflowName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
