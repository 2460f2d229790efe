/*
 * Holds typed references to the twenty-one required child views of the activit_renew_device_layout
 * layout, plus its ConstraintLayout root. Callers either inflate the layout, which always hands
 * the new root to bind, or call bind on a view that is already inflated. bind resolves every child
 * by id in a fixed order and constructs the object only when all of them are found. The first
 * absent id aborts with a NullPointerException naming that id, and instances are immutable once
 * built.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.google.android.material.tabs.TabLayout;

public final class ActivitRenewDeviceLayoutBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout, and reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and set once from a view that bind found inside the root, so
   * none is ever null.
   */
  @NonNull
  public final AppCompatButton btnRenew;

  @NonNull
  public final AppCompatButton btnRenewByCode;

  @NonNull
  public final AppCompatEditText edSearch;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final AppCompatImageView ivEmpty;

  @NonNull
  public final ConstraintLayout layEmpty;

  @NonNull
  public final LinearLayout layNormal;

  @NonNull
  public final LinearLayoutCompat llHeader;

  @NonNull
  public final AppCompatTextView llHeaderVersion;

  @NonNull
  public final RecyclerView renewList;

  @NonNull
  public final RecyclerView rvVersion;

  @NonNull
  public final TabLayout tabGoods;

  @NonNull
  public final FrameLayout titleContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topCard;

  @NonNull
  public final AppCompatTextView tvAll;

  @NonNull
  public final TextView tvBuyCvm;

  @NonNull
  public final AppCompatTextView tvDeviceCount;

  @NonNull
  public final AppCompatTextView tvEmpty;

  @NonNull
  public final AppCompatTextView tvSwitchMode;

  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already passed
   * its null check there.
   */
  private ActivitRenewDeviceLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnRenew, @NonNull AppCompatButton btnRenewByCode,
      @NonNull AppCompatEditText edSearch, @NonNull ImageView iconBackIcon,
      @NonNull AppCompatImageView ivEmpty, @NonNull ConstraintLayout layEmpty,
      @NonNull LinearLayout layNormal, @NonNull LinearLayoutCompat llHeader,
      @NonNull AppCompatTextView llHeaderVersion, @NonNull RecyclerView renewList,
      @NonNull RecyclerView rvVersion, @NonNull TabLayout tabGoods,
      @NonNull FrameLayout titleContainer, @NonNull TextView titleText,
      @NonNull LinearLayout topCard, @NonNull AppCompatTextView tvAll, @NonNull TextView tvBuyCvm,
      @NonNull AppCompatTextView tvDeviceCount, @NonNull AppCompatTextView tvEmpty,
      @NonNull AppCompatTextView tvSwitchMode, @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.btnRenew = btnRenew;
    this.btnRenewByCode = btnRenewByCode;
    this.edSearch = edSearch;
    this.iconBackIcon = iconBackIcon;
    this.ivEmpty = ivEmpty;
    this.layEmpty = layEmpty;
    this.layNormal = layNormal;
    this.llHeader = llHeader;
    this.llHeaderVersion = llHeaderVersion;
    this.renewList = renewList;
    this.rvVersion = rvVersion;
    this.tabGoods = tabGoods;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
    this.topCard = topCard;
    this.tvAll = tvAll;
    this.tvBuyCvm = tvBuyCvm;
    this.tvDeviceCount = tvDeviceCount;
    this.tvEmpty = tvEmpty;
    this.tvSwitchMode = tvSwitchMode;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitRenewDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitRenewDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false, even when attaching, so the parent supplies layout params
    // while the returned view is the inflated root rather than the parent. The addView below then
    // attaches it, which means attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.activit_renew_device_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitRenewDeviceLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below, with id
    // still holding the id that failed. The success path returns from inside the block.
    missingId: {
      id = R.id.btn_renew;
      // The return type is inferred from the local variable. A view of an unrelated class carrying
      // this id would fail with ClassCastException at the assignment instead of reaching the null
      // check.
      AppCompatButton btnRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.btn_renew_by_code;
      AppCompatButton btnRenewByCode = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewByCode == null) {
        break missingId;
      }

      id = R.id.ed_search;
      AppCompatEditText edSearch = ViewBindings.findChildViewById(rootView, id);
      if (edSearch == null) {
        break missingId;
      }

      id = R.id.icon_back_icon;
      ImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.ivEmpty;
      AppCompatImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.layEmpty;
      ConstraintLayout layEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layEmpty == null) {
        break missingId;
      }

      id = R.id.layNormal;
      LinearLayout layNormal = ViewBindings.findChildViewById(rootView, id);
      if (layNormal == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayoutCompat llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_header_version;
      AppCompatTextView llHeaderVersion = ViewBindings.findChildViewById(rootView, id);
      if (llHeaderVersion == null) {
        break missingId;
      }

      id = R.id.renew_list;
      RecyclerView renewList = ViewBindings.findChildViewById(rootView, id);
      if (renewList == null) {
        break missingId;
      }

      id = R.id.rv_version;
      RecyclerView rvVersion = ViewBindings.findChildViewById(rootView, id);
      if (rvVersion == null) {
        break missingId;
      }

      id = R.id.tab_goods;
      TabLayout tabGoods = ViewBindings.findChildViewById(rootView, id);
      if (tabGoods == null) {
        break missingId;
      }

      id = R.id.title_container;
      FrameLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.top_card;
      LinearLayout topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = R.id.tv_all;
      AppCompatTextView tvAll = ViewBindings.findChildViewById(rootView, id);
      if (tvAll == null) {
        break missingId;
      }

      id = R.id.tvBuyCvm;
      TextView tvBuyCvm = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyCvm == null) {
        break missingId;
      }

      id = R.id.tv_device_count;
      AppCompatTextView tvDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceCount == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_switch_mode;
      AppCompatTextView tvSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchMode == null) {
        break missingId;
      }

      // This is the last required lookup. Adding a view to the layout needs a step like these, a
      // field, a constructor parameter and an argument in the call below.
      id = R.id.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; a different root type
      // throws ClassCastException here.
      return new ActivitRenewDeviceLayoutBinding((ConstraintLayout) rootView, btnRenew,
          btnRenewByCode, edSearch, iconBackIcon, ivEmpty, layEmpty, layNormal, llHeader,
          llHeaderVersion, renewList, rvVersion, tabGoods, titleContainer, titleText, topCard,
          tvAll, tvBuyCvm, tvDeviceCount, tvEmpty, tvSwitchMode, tvVersion);
    }
    // Reached only through a break. getResourceName turns the id into a package:type/name string,
    // so a missing tv_empty is reported with a name ending in id/tv_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
