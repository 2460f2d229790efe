/*
 * Wraps one inflated history-item layout and holds typed references to its nine required child
 * views, so callers can fill them without repeated lookups. Both inflate overloads lead into bind.
 * bind resolves every child from the root and either builds the binding or throws, naming the
 * first view it could not find. All fields are final and set once in the private constructor, so a
 * binding always reflects the views found at bind time.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutBeanHistoryItemBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the passed view to ConstraintLayout, so a
   * root of any other type fails with ClassCastException once all lookups have succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView beansBalance;

  @NonNull
  public final TextView beansCount;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final TextView historyType;

  @NonNull
  public final ImageView ivItemVbeanHistorySelector;

  @NonNull
  public final TextView orderNumber;

  @NonNull
  public final TextView orderTime;

  @NonNull
  public final TextView tvItemVbeanHistoryBeanEndSuffix;

  @NonNull
  public final TextView tvItemVbeanHistoryPadCode;

  private LayoutBeanHistoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView beansBalance, @NonNull TextView beansCount,
      @NonNull ImageView historyIcon, @NonNull TextView historyType,
      @NonNull ImageView ivItemVbeanHistorySelector, @NonNull TextView orderNumber,
      @NonNull TextView orderTime, @NonNull TextView tvItemVbeanHistoryBeanEndSuffix,
      @NonNull TextView tvItemVbeanHistoryPadCode) {
    this.rootView = rootView;
    this.beansBalance = beansBalance;
    this.beansCount = beansCount;
    this.historyIcon = historyIcon;
    this.historyType = historyType;
    this.ivItemVbeanHistorySelector = ivItemVbeanHistorySelector;
    this.orderNumber = orderNumber;
    this.orderTime = orderTime;
    this.tvItemVbeanHistoryBeanEndSuffix = tvItemVbeanHistoryBeanEndSuffix;
    this.tvItemVbeanHistoryPadCode = tvItemVbeanHistoryPadCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBeanHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment yields a detached root that gets no layout parameters from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBeanHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters here.
    // Attaching is done by the addView below, so when attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_bean_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBeanHistoryItemBinding bind(@NonNull View rootView) {
    // Tracks the id currently being looked up, so after a break it still holds the first id that
    // was not found.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. For example, if beans_balance
      // exists but beans_count does not, the block breaks with id set to R.id.beans_count.
      id = R.id.beans_balance;
      TextView beansBalance = ViewBindings.findChildViewById(rootView, id);
      if (beansBalance == null) {
        break missingId;
      }

      id = R.id.beans_count;
      TextView beansCount = ViewBindings.findChildViewById(rootView, id);
      if (beansCount == null) {
        break missingId;
      }

      id = R.id.history_icon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.id.history_type;
      TextView historyType = ViewBindings.findChildViewById(rootView, id);
      if (historyType == null) {
        break missingId;
      }

      id = R.id.iv_item_vbean_history_selector;
      ImageView ivItemVbeanHistorySelector = ViewBindings.findChildViewById(rootView, id);
      if (ivItemVbeanHistorySelector == null) {
        break missingId;
      }

      id = R.id.order_number;
      TextView orderNumber = ViewBindings.findChildViewById(rootView, id);
      if (orderNumber == null) {
        break missingId;
      }

      id = R.id.order_time;
      TextView orderTime = ViewBindings.findChildViewById(rootView, id);
      if (orderTime == null) {
        break missingId;
      }

      id = R.id.tv_item_vbean_history_bean_end_suffix;
      TextView tvItemVbeanHistoryBeanEndSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvItemVbeanHistoryBeanEndSuffix == null) {
        break missingId;
      }

      id = R.id.tv_item_vbean_history_pad_code;
      TextView tvItemVbeanHistoryPadCode = ViewBindings.findChildViewById(rootView, id);
      if (tvItemVbeanHistoryPadCode == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new LayoutBeanHistoryItemBinding((ConstraintLayout) rootView, beansBalance, beansCount,
          historyIcon, historyType, ivItemVbeanHistorySelector, orderNumber, orderTime,
          tvItemVbeanHistoryBeanEndSuffix, tvItemVbeanHistoryPadCode);
    }
    // getResourceName turns the failing id into a readable name of the form package:id/entry, such
    // as one ending in id/beans_count for the case above. The result is a NullPointerException
    // even though no argument was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
