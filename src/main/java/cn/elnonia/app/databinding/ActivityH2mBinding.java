package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Same ViewBinding contract as the other layouts, except that titleBar holds a nested binding
 * rather than a view, so its inner views are reached as that binding's own fields.
 */
public final class ActivityH2mBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Barrier is a layout helper rather than visible content, yet bind still
   * requires it and throws if its id is absent.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ConstraintLayout clDeviceInfo;

  @NonNull
  public final ConstraintLayout clGoods;

  @NonNull
  public final ConstraintLayout clPayInfo;

  @NonNull
  public final ConstraintLayout clPayNow;

  @NonNull
  public final ConstraintLayout clPayWay;

  /**
   * Typed as plain View, so whatever class the layout uses under this id is accepted without a
   * cast failure.
   */
  @NonNull
  public final View divide1;

  @NonNull
  public final ImageView ivAndroidLogo;

  @NonNull
  public final RecyclerView payTypeList;

  @NonNull
  public final RecyclerView rvGoods;

  /**
   * Holds the binding built from the view with id title_bar, not that view itself.
   */
  @NonNull
  public final CommonTitleLayoutBinding titleBar;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvAmountTitle;

  @NonNull
  public final TextView tvBeansChoose;

  @NonNull
  public final TextView tvBeansTip;

  @NonNull
  public final TextView tvBeansTitle;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceTitle;

  @NonNull
  public final TextView tvGoodsTitle;

  @NonNull
  public final TextView tvPayInfoTitle;

  @NonNull
  public final TextView tvPayNow;

  @NonNull
  public final TextView tvPayNowTitle;

  @NonNull
  public final TextView tvPayNowTotal;

  @NonNull
  public final TextView tvPayWayTitle;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalLeading;

  /**
   * Takes the root plus the twenty-six children in the order bind finds them. Being private, it is
   * called only from bind after every lookup has succeeded.
   */
  private ActivityH2mBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ConstraintLayout clDeviceInfo, @NonNull ConstraintLayout clGoods,
      @NonNull ConstraintLayout clPayInfo, @NonNull ConstraintLayout clPayNow,
      @NonNull ConstraintLayout clPayWay, @NonNull View divide1, @NonNull ImageView ivAndroidLogo,
      @NonNull RecyclerView payTypeList, @NonNull RecyclerView rvGoods,
      @NonNull CommonTitleLayoutBinding titleBar, @NonNull TextView tvAmount,
      @NonNull TextView tvAmountTitle, @NonNull TextView tvBeansChoose, @NonNull TextView tvBeansTip,
      @NonNull TextView tvBeansTitle, @NonNull TextView tvDeviceName,
      @NonNull TextView tvDeviceTitle, @NonNull TextView tvGoodsTitle,
      @NonNull TextView tvPayInfoTitle, @NonNull TextView tvPayNow,
      @NonNull TextView tvPayNowTitle, @NonNull TextView tvPayNowTotal,
      @NonNull TextView tvPayWayTitle, @NonNull TextView tvTotal,
      @NonNull TextView tvTotalLeading) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.clDeviceInfo = clDeviceInfo;
    this.clGoods = clGoods;
    this.clPayInfo = clPayInfo;
    this.clPayNow = clPayNow;
    this.clPayWay = clPayWay;
    this.divide1 = divide1;
    this.ivAndroidLogo = ivAndroidLogo;
    this.payTypeList = payTypeList;
    this.rvGoods = rvGoods;
    this.titleBar = titleBar;
    this.tvAmount = tvAmount;
    this.tvAmountTitle = tvAmountTitle;
    this.tvBeansChoose = tvBeansChoose;
    this.tvBeansTip = tvBeansTip;
    this.tvBeansTitle = tvBeansTitle;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceTitle = tvDeviceTitle;
    this.tvGoodsTitle = tvGoodsTitle;
    this.tvPayInfoTitle = tvPayInfoTitle;
    this.tvPayNow = tvPayNow;
    this.tvPayNowTitle = tvPayNowTitle;
    this.tvPayNowTotal = tvPayNowTotal;
    this.tvPayWayTitle = tvPayWayTitle;
    this.tvTotal = tvTotal;
    this.tvTotalLeading = tvTotalLeading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityH2mBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityH2mBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root here because attachToRoot is always
    // false. Attaching is left to the explicit addView, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_h2m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach, so if a view is missing the root is already in
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityH2mBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // A failed check breaks out of this labeled block with id still set to the failing id. The
    // return at the end of the block is the only path that skips the throw.
    missingId: {
      id = R.id.barrier;
      // The barrier is checked first, so a root with none of these ids reports barrier and
      // searches for nothing else.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.cl_device_info;
      ConstraintLayout clDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (clDeviceInfo == null) {
        break missingId;
      }

      id = R.id.cl_goods;
      ConstraintLayout clGoods = ViewBindings.findChildViewById(rootView, id);
      if (clGoods == null) {
        break missingId;
      }

      id = R.id.cl_pay_info;
      ConstraintLayout clPayInfo = ViewBindings.findChildViewById(rootView, id);
      if (clPayInfo == null) {
        break missingId;
      }

      id = R.id.cl_pay_now;
      ConstraintLayout clPayNow = ViewBindings.findChildViewById(rootView, id);
      if (clPayNow == null) {
        break missingId;
      }

      id = R.id.cl_pay_way;
      ConstraintLayout clPayWay = ViewBindings.findChildViewById(rootView, id);
      if (clPayWay == null) {
        break missingId;
      }

      id = R.id.divide1;
      // Declared as View, so this lookup fails only when the id is absent, never because of the
      // view's class.
      View divide1 = ViewBindings.findChildViewById(rootView, id);
      if (divide1 == null) {
        break missingId;
      }

      id = R.id.iv_android_logo;
      ImageView ivAndroidLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAndroidLogo == null) {
        break missingId;
      }

      id = R.id.pay_type_list;
      RecyclerView payTypeList = ViewBindings.findChildViewById(rootView, id);
      if (payTypeList == null) {
        break missingId;
      }

      id = R.id.rv_goods;
      RecyclerView rvGoods = ViewBindings.findChildViewById(rootView, id);
      if (rvGoods == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // Only the presence of the title_bar view is checked here; its contents are handled by
      // CommonTitleLayoutBinding.bind on the next line.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Runs before tv_amount is searched, so any exception from the nested bind leaves this
      // method before the fifteen remaining lookups.
      CommonTitleLayoutBinding binding_titleBar = CommonTitleLayoutBinding.bind(titleBar);

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_amount_title;
      TextView tvAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountTitle == null) {
        break missingId;
      }

      id = R.id.tv_beans_choose;
      TextView tvBeansChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvBeansChoose == null) {
        break missingId;
      }

      id = R.id.tv_beans_tip;
      TextView tvBeansTip = ViewBindings.findChildViewById(rootView, id);
      if (tvBeansTip == null) {
        break missingId;
      }

      id = R.id.tv_beans_title;
      TextView tvBeansTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBeansTitle == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_title;
      TextView tvDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceTitle == null) {
        break missingId;
      }

      id = R.id.tv_goods_title;
      TextView tvGoodsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGoodsTitle == null) {
        break missingId;
      }

      id = R.id.tv_pay_info_title;
      TextView tvPayInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayInfoTitle == null) {
        break missingId;
      }

      id = R.id.tv_pay_now;
      TextView tvPayNow = ViewBindings.findChildViewById(rootView, id);
      if (tvPayNow == null) {
        break missingId;
      }

      id = R.id.tv_pay_now_title;
      TextView tvPayNowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayNowTitle == null) {
        break missingId;
      }

      id = R.id.tv_pay_now_total;
      TextView tvPayNowTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvPayNowTotal == null) {
        break missingId;
      }

      id = R.id.tv_pay_way_title;
      TextView tvPayWayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayWayTitle == null) {
        break missingId;
      }

      id = R.id.tv_total;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tv_total_leading;
      TextView tvTotalLeading = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalLeading == null) {
        break missingId;
      }

      // Passes binding_titleBar, not the raw title_bar view, into the titleBar slot. The root is
      // cast to ConstraintLayout only here, after all twenty-six lookups.
      return new ActivityH2mBinding((ConstraintLayout) rootView, barrier, clDeviceInfo, clGoods,
          clPayInfo, clPayNow, clPayWay, divide1, ivAndroidLogo, payTypeList, rvGoods,
          binding_titleBar, tvAmount, tvAmountTitle, tvBeansChoose, tvBeansTip, tvBeansTitle,
          tvDeviceName, tvDeviceTitle, tvGoodsTitle, tvPayInfoTitle, tvPayNow, tvPayNowTitle,
          tvPayNowTotal, tvPayWayTitle, tvTotal, tvTotalLeading);
    }
    // Worked case: if tv_pay_now were the only absent id, id would hold R.id.tv_pay_now at the
    // break. getResourceName would turn it into the package:id/tv_pay_now form used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // This path returns nothing, so callers of inflate and bind never receive a binding with a
    // missing field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
