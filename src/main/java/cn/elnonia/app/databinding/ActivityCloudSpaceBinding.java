/*
 * Collects typed references to fifteen views of the activity_cloud_space layout. Among them are a
 * SegmentTabLayout, a ViewPager2, two custom cloud-space views, an AppCompatEditText, four
 * TextViews, four LinearLayouts, a FrameLayout and an ImageView. The inflate overloads build the
 * tree from the layout resource and hand its root to bind, the only caller of the private
 * constructor. bind walks the fifteen ids in a fixed order. It returns a full holder when all are
 * found and otherwise throws a NullPointerException naming the first missing one. No view is
 * wrapped in a nested binding, so every field points directly at a view in this tree.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

import com.flyco.tablayout.SegmentTabLayout;
import com.galtator.widget.CloudSpaceExpandView;
import com.galtator.widget.CloudSpaceUsageView;

public final class ActivityCloudSpaceBinding implements ViewBinding {
  /**
   * Root of the tree, exposed only through getRoot; the other fields are views found by id beneath
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final TextView chooseUpload;

  /**
   * Custom view types: bind assigns them from a generic lookup, so a view of another class under
   * this id fails with ClassCastException in bind.
   */
  @NonNull
  public final CloudSpaceExpandView cloudSpaceExpand;

  @NonNull
  public final CloudSpaceUsageView cloudSpaceUsage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView deleteFile;

  @NonNull
  public final LinearLayout deleteOptionLayout;

  @NonNull
  public final AppCompatEditText etSearchSpace;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final TextView installOrDownload;

  @NonNull
  public final LinearLayout listCard;

  @NonNull
  public final SegmentTabLayout tabLayout;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Takes all fifteen views in field order. It is private, so callers cannot build a holder from
   * views that bind did not check.
   */
  private ActivityCloudSpaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomLayout, @NonNull TextView chooseUpload,
      @NonNull CloudSpaceExpandView cloudSpaceExpand, @NonNull CloudSpaceUsageView cloudSpaceUsage,
      @NonNull LinearLayout contentLayout, @NonNull TextView deleteFile,
      @NonNull LinearLayout deleteOptionLayout, @NonNull AppCompatEditText etSearchSpace,
      @NonNull ImageView iconBackIcon, @NonNull TextView installOrDownload,
      @NonNull LinearLayout listCard, @NonNull SegmentTabLayout tabLayout,
      @NonNull LinearLayout titleContainer, @NonNull TextView titleText,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.chooseUpload = chooseUpload;
    this.cloudSpaceExpand = cloudSpaceExpand;
    this.cloudSpaceUsage = cloudSpaceUsage;
    this.contentLayout = contentLayout;
    this.deleteFile = deleteFile;
    this.deleteOptionLayout = deleteOptionLayout;
    this.etSearchSpace = etSearchSpace;
    this.iconBackIcon = iconBackIcon;
    this.installOrDownload = installOrDownload;
    this.listCard = listCard;
    this.tabLayout = tabLayout;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  /**
   * Returns ConstraintLayout rather than View, matching the cast in bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attach, so the root is returned detached.
   */
  @NonNull
  public static ActivityCloudSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here. When attachToParent is true, the root is added afterwards,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_cloud_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudSpaceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run top to bottom in field order. For example, if choose_upload is missing,
      // bottom_layout has already been found, cloud_space_expand onward are skipped, and the
      // message names choose_upload.
      id = R.id.bottom_layout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.choose_upload;
      TextView chooseUpload = ViewBindings.findChildViewById(rootView, id);
      if (chooseUpload == null) {
        break missingId;
      }

      id = R.id.cloud_space_expand;
      CloudSpaceExpandView cloudSpaceExpand = ViewBindings.findChildViewById(rootView, id);
      if (cloudSpaceExpand == null) {
        break missingId;
      }

      id = R.id.cloud_space_usage;
      CloudSpaceUsageView cloudSpaceUsage = ViewBindings.findChildViewById(rootView, id);
      if (cloudSpaceUsage == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.delete_file;
      TextView deleteFile = ViewBindings.findChildViewById(rootView, id);
      if (deleteFile == null) {
        break missingId;
      }

      id = R.id.delete_option_layout;
      LinearLayout deleteOptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteOptionLayout == null) {
        break missingId;
      }

      id = R.id.et_search_space;
      AppCompatEditText etSearchSpace = ViewBindings.findChildViewById(rootView, id);
      if (etSearchSpace == null) {
        break missingId;
      }

      id = R.id.icon_back_icon;
      ImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.install_or_download;
      TextView installOrDownload = ViewBindings.findChildViewById(rootView, id);
      if (installOrDownload == null) {
        break missingId;
      }

      id = R.id.list_card;
      LinearLayout listCard = ViewBindings.findChildViewById(rootView, id);
      if (listCard == null) {
        break missingId;
      }

      // The id is tabLayout, in camel case, so that is the name a failure here reports.
      id = R.id.tabLayout;
      SegmentTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This is the last check, so reaching the return means all fifteen lookups gave non-null
      // views.
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast makes a non-ConstraintLayout root fail here with ClassCastException instead of
      // the missing-view error.
      return new ActivityCloudSpaceBinding((ConstraintLayout) rootView, bottomLayout, chooseUpload,
          cloudSpaceExpand, cloudSpaceUsage, contentLayout, deleteFile, deleteOptionLayout,
          etSearchSpace, iconBackIcon, installOrDownload, listCard, tabLayout, titleContainer,
          titleText, viewPager);
    }
    // Converts the int id to its package:id/entry name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
