/*
 * Gives typed access to the views of the activity_workflow_list layout so callers never repeat id
 * lookups. Callers either inflate the layout with one of the two inflate methods, which both
 * finish in bind, or hand an already inflated tree straight to bind. bind finds each of the 44
 * child views by id in a fixed order. It builds the binding through the private constructor only
 * when every one is present. The first absent id ends the search and is reported by its resource
 * name in a NullPointerException.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Every view field is final and set once from bind's results, so one binding always refers to the
 * single view tree it was built from and cannot be pointed at another.
 */
public final class ActivityWorkflowListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnEmptyRecord;

  @NonNull
  public final TextView btnHomeAllTemplates;

  @NonNull
  public final TextView btnRecordNew;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout entryRecordingGuide;

  @NonNull
  public final LinearLayout entryTemplateLibrary;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout filterRightGroup;

  @NonNull
  public final LinearLayout filterRow;

  @NonNull
  public final Guideline glRecordBottom;

  @NonNull
  public final Guideline glRecordLeft;

  @NonNull
  public final Guideline glRecordRight;

  @NonNull
  public final Guideline glRecordTop;

  @NonNull
  public final FrameLayout heroRecordBtn;

  @NonNull
  public final ProgressBar heroRecordProgress;

  @NonNull
  public final TextView heroRecordProgressText;

  @NonNull
  public final ImageView ivHero;

  /**
   * Typed as TextView, so the view carrying this id in the layout must be a TextView or a subclass
   * of it, or the assignment in bind throws.
   */
  @NonNull
  public final TextView ivSortArrow;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ScrollView panelHome;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout segTabs;

  @NonNull
  public final LinearLayout shortcutQueue;

  @NonNull
  public final LinearLayout shortcutSchedule;

  @NonNull
  public final LinearLayout skuListContainer;

  @NonNull
  public final LinearLayout sortDropdown;

  @NonNull
  public final RecyclerView stripRecycler;

  @NonNull
  public final TextView tabCommunityWorks;

  @NonNull
  public final TextView tabHome;

  @NonNull
  public final TextView tabMyTasks;

  @NonNull
  public final TextView tabNotifications;

  @NonNull
  public final TextView tabTasks;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvMonitorBadge;

  @NonNull
  public final TextView tvSkuHint;

  @NonNull
  public final TextView tvSortLabel;

  @NonNull
  public final TextView tvStripHint;

  /**
   * Kept as plain View, so the layout may use any view type for this id and the two that follow.
   */
  @NonNull
  public final View underlineHome;

  @NonNull
  public final View underlineNotifications;

  @NonNull
  public final View underlineTasks;

  /**
   * Private, so the only way to get an instance is through bind, which has already null-checked
   * every argument. The constructor stores the references as given and does no checks of its own.
   */
  private ActivityWorkflowListBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnEmptyRecord, @NonNull TextView btnHomeAllTemplates,
      @NonNull TextView btnRecordNew, @NonNull TextView btnRefresh, @NonNull TextView btnRetry,
      @NonNull FrameLayout contentFrame, @NonNull LinearLayout entryRecordingGuide,
      @NonNull LinearLayout entryTemplateLibrary, @NonNull EditText etSearch,
      @NonNull LinearLayout filterRightGroup, @NonNull LinearLayout filterRow,
      @NonNull Guideline glRecordBottom, @NonNull Guideline glRecordLeft,
      @NonNull Guideline glRecordRight, @NonNull Guideline glRecordTop,
      @NonNull FrameLayout heroRecordBtn, @NonNull ProgressBar heroRecordProgress,
      @NonNull TextView heroRecordProgressText, @NonNull ImageView ivHero,
      @NonNull TextView ivSortArrow, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull ScrollView panelHome,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout segTabs,
      @NonNull LinearLayout shortcutQueue, @NonNull LinearLayout shortcutSchedule,
      @NonNull LinearLayout skuListContainer, @NonNull LinearLayout sortDropdown,
      @NonNull RecyclerView stripRecycler, @NonNull TextView tabCommunityWorks,
      @NonNull TextView tabHome, @NonNull TextView tabMyTasks, @NonNull TextView tabNotifications,
      @NonNull TextView tabTasks, @NonNull TextView tvErrorMessage, @NonNull TextView tvLoading,
      @NonNull TextView tvMonitorBadge, @NonNull TextView tvSkuHint, @NonNull TextView tvSortLabel,
      @NonNull TextView tvStripHint, @NonNull View underlineHome,
      @NonNull View underlineNotifications, @NonNull View underlineTasks) {
    this.rootView = rootView;
    this.btnEmptyRecord = btnEmptyRecord;
    this.btnHomeAllTemplates = btnHomeAllTemplates;
    this.btnRecordNew = btnRecordNew;
    this.btnRefresh = btnRefresh;
    this.btnRetry = btnRetry;
    this.contentFrame = contentFrame;
    this.entryRecordingGuide = entryRecordingGuide;
    this.entryTemplateLibrary = entryTemplateLibrary;
    this.etSearch = etSearch;
    this.filterRightGroup = filterRightGroup;
    this.filterRow = filterRow;
    this.glRecordBottom = glRecordBottom;
    this.glRecordLeft = glRecordLeft;
    this.glRecordRight = glRecordRight;
    this.glRecordTop = glRecordTop;
    this.heroRecordBtn = heroRecordBtn;
    this.heroRecordProgress = heroRecordProgress;
    this.heroRecordProgressText = heroRecordProgressText;
    this.ivHero = ivHero;
    this.ivSortArrow = ivSortArrow;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.panelHome = panelHome;
    this.recyclerView = recyclerView;
    this.segTabs = segTabs;
    this.shortcutQueue = shortcutQueue;
    this.shortcutSchedule = shortcutSchedule;
    this.skuListContainer = skuListContainer;
    this.sortDropdown = sortDropdown;
    this.stripRecycler = stripRecycler;
    this.tabCommunityWorks = tabCommunityWorks;
    this.tabHome = tabHome;
    this.tabMyTasks = tabMyTasks;
    this.tabNotifications = tabNotifications;
    this.tabTasks = tabTasks;
    this.tvErrorMessage = tvErrorMessage;
    this.tvLoading = tvLoading;
    this.tvMonitorBadge = tvMonitorBadge;
    this.tvSkuHint = tvSkuHint;
    this.tvSortLabel = tvSortLabel;
    this.tvStripHint = tvStripHint;
    this.underlineHome = underlineHome;
    this.underlineNotifications = underlineNotifications;
    this.underlineTasks = underlineTasks;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout root, which is the view a caller places on screen, for example by
    // passing it to setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityWorkflowListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. LayoutInflater then gives the root no LayoutParams from the parent,
    // and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkflowListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asks to attach. With a
    // non-null parent, LayoutInflater still uses it to build the root's LayoutParams. Attaching is
    // then done by hand below.
    View root = inflater.inflate(R.layout.activity_workflow_list, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added to the parent. If a required view is missing, the
    // exception is thrown with the tree already attached.
    return bind(root);
  }

  /**
   * Looks up the views one at a time in the same order as the constructor's parameters, and
   * returns only after all of them are found. The lookups go through
   * ViewBindings.findChildViewById, which searches below rootView rather than matching rootView
   * itself.
   */
  @NonNull
  public static ActivityWorkflowListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The labeled block is left either by return on success or by break on the first missing view.
    // The code after the block therefore runs only in the failure case, with id still set.
    missingId: {
      // id is assigned before each lookup so that, after a break, it holds the id that failed. If
      // btnRetry were absent, the first four lookups would succeed, id would be R.id.btnRetry when
      // the block is left, and no later id would be checked.
      id = R.id.btnEmptyRecord;
      TextView btnEmptyRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyRecord == null) {
        break missingId;
      }

      id = R.id.btnHomeAllTemplates;
      TextView btnHomeAllTemplates = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeAllTemplates == null) {
        break missingId;
      }

      id = R.id.btnRecordNew;
      TextView btnRecordNew = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordNew == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.entryRecordingGuide;
      LinearLayout entryRecordingGuide = ViewBindings.findChildViewById(rootView, id);
      if (entryRecordingGuide == null) {
        break missingId;
      }

      id = R.id.entryTemplateLibrary;
      LinearLayout entryTemplateLibrary = ViewBindings.findChildViewById(rootView, id);
      if (entryTemplateLibrary == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.filterRightGroup;
      LinearLayout filterRightGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterRightGroup == null) {
        break missingId;
      }

      id = R.id.filterRow;
      LinearLayout filterRow = ViewBindings.findChildViewById(rootView, id);
      if (filterRow == null) {
        break missingId;
      }

      id = R.id.glRecordBottom;
      // The generic lookup returns whatever type the variable declares. The four Guideline lookups
      // therefore need views of that type under these ids.
      Guideline glRecordBottom = ViewBindings.findChildViewById(rootView, id);
      if (glRecordBottom == null) {
        break missingId;
      }

      id = R.id.glRecordLeft;
      Guideline glRecordLeft = ViewBindings.findChildViewById(rootView, id);
      if (glRecordLeft == null) {
        break missingId;
      }

      id = R.id.glRecordRight;
      Guideline glRecordRight = ViewBindings.findChildViewById(rootView, id);
      if (glRecordRight == null) {
        break missingId;
      }

      id = R.id.glRecordTop;
      Guideline glRecordTop = ViewBindings.findChildViewById(rootView, id);
      if (glRecordTop == null) {
        break missingId;
      }

      id = R.id.heroRecordBtn;
      FrameLayout heroRecordBtn = ViewBindings.findChildViewById(rootView, id);
      if (heroRecordBtn == null) {
        break missingId;
      }

      id = R.id.heroRecordProgress;
      ProgressBar heroRecordProgress = ViewBindings.findChildViewById(rootView, id);
      if (heroRecordProgress == null) {
        break missingId;
      }

      id = R.id.heroRecordProgressText;
      TextView heroRecordProgressText = ViewBindings.findChildViewById(rootView, id);
      if (heroRecordProgressText == null) {
        break missingId;
      }

      id = R.id.ivHero;
      ImageView ivHero = ViewBindings.findChildViewById(rootView, id);
      if (ivHero == null) {
        break missingId;
      }

      id = R.id.ivSortArrow;
      // Found into a TextView variable, matching the field's declared type.
      TextView ivSortArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSortArrow == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layoutError;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.panelHome;
      ScrollView panelHome = ViewBindings.findChildViewById(rootView, id);
      if (panelHome == null) {
        break missingId;
      }

      // This and stripRecycler further down are separate RecyclerView instances with different
      // ids. Both must exist even if only one is shown at a time.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.segTabs;
      LinearLayout segTabs = ViewBindings.findChildViewById(rootView, id);
      if (segTabs == null) {
        break missingId;
      }

      id = R.id.shortcutQueue;
      LinearLayout shortcutQueue = ViewBindings.findChildViewById(rootView, id);
      if (shortcutQueue == null) {
        break missingId;
      }

      id = R.id.shortcutSchedule;
      LinearLayout shortcutSchedule = ViewBindings.findChildViewById(rootView, id);
      if (shortcutSchedule == null) {
        break missingId;
      }

      id = R.id.skuListContainer;
      LinearLayout skuListContainer = ViewBindings.findChildViewById(rootView, id);
      if (skuListContainer == null) {
        break missingId;
      }

      id = R.id.sortDropdown;
      LinearLayout sortDropdown = ViewBindings.findChildViewById(rootView, id);
      if (sortDropdown == null) {
        break missingId;
      }

      id = R.id.stripRecycler;
      RecyclerView stripRecycler = ViewBindings.findChildViewById(rootView, id);
      if (stripRecycler == null) {
        break missingId;
      }

      id = R.id.tabCommunityWorks;
      TextView tabCommunityWorks = ViewBindings.findChildViewById(rootView, id);
      if (tabCommunityWorks == null) {
        break missingId;
      }

      id = R.id.tabHome;
      TextView tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.tabMyTasks;
      TextView tabMyTasks = ViewBindings.findChildViewById(rootView, id);
      if (tabMyTasks == null) {
        break missingId;
      }

      id = R.id.tabNotifications;
      TextView tabNotifications = ViewBindings.findChildViewById(rootView, id);
      if (tabNotifications == null) {
        break missingId;
      }

      id = R.id.tabTasks;
      TextView tabTasks = ViewBindings.findChildViewById(rootView, id);
      if (tabTasks == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tvMonitorBadge;
      TextView tvMonitorBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMonitorBadge == null) {
        break missingId;
      }

      id = R.id.tvSkuHint;
      TextView tvSkuHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSkuHint == null) {
        break missingId;
      }

      id = R.id.tvSortLabel;
      TextView tvSortLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSortLabel == null) {
        break missingId;
      }

      id = R.id.tvStripHint;
      TextView tvStripHint = ViewBindings.findChildViewById(rootView, id);
      if (tvStripHint == null) {
        break missingId;
      }

      // The three underline lookups use View, so any view type found under these ids is accepted.
      id = R.id.underlineHome;
      View underlineHome = ViewBindings.findChildViewById(rootView, id);
      if (underlineHome == null) {
        break missingId;
      }

      id = R.id.underlineNotifications;
      View underlineNotifications = ViewBindings.findChildViewById(rootView, id);
      if (underlineNotifications == null) {
        break missingId;
      }

      // Last of the required lookups. Reaching the return below means all 44 views were found.
      id = R.id.underlineTasks;
      View underlineTasks = ViewBindings.findChildViewById(rootView, id);
      if (underlineTasks == null) {
        break missingId;
      }

      // The cast of rootView happens only after every lookup has succeeded. A root that is not a
      // FrameLayout therefore surfaces as a ClassCastException, not as a missing-view error.
      return new ActivityWorkflowListBinding((FrameLayout) rootView, btnEmptyRecord,
          btnHomeAllTemplates, btnRecordNew, btnRefresh, btnRetry, contentFrame,
          entryRecordingGuide, entryTemplateLibrary, etSearch, filterRightGroup, filterRow,
          glRecordBottom, glRecordLeft, glRecordRight, glRecordTop, heroRecordBtn,
          heroRecordProgress, heroRecordProgressText, ivHero, ivSortArrow, layoutEmpty, layoutError,
          panelHome, recyclerView, segTabs, shortcutQueue, shortcutSchedule, skuListContainer,
          sortDropdown, stripRecycler, tabCommunityWorks, tabHome, tabMyTasks, tabNotifications,
          tabTasks, tvErrorMessage, tvLoading, tvMonitorBadge, tvSkuHint, tvSortLabel,
          tvStripHint, underlineHome, underlineNotifications, underlineTasks);
    }
    // Turns the numeric id into its full resource name in the package:type/entry form, for example
    // cn.elnonia.app:id/btnRetry, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and inflate are not forced to catch it. A missing
    // view ends the call with the failing id in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
