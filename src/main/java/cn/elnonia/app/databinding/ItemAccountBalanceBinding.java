/*
 * Declares the typed handle for the item_account_balance layout under the data binding library:
 * three text view fields plus static inflate and bind entry points. The overloads without a
 * component pass DataBindingUtil.getDefaultComponent to the deprecated overloads, which do the
 * work through ViewDataBinding's inflateInternal or bind with this layout ID. The class is
 * abstract; ItemAccountBalanceBindingImpl supplies the concrete behaviour and this type fixes the
 * fields and constructor.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.R;

public abstract class ItemAccountBalanceBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView tvAccountBalance;

  @NonNull
  public final AppCompatTextView tvBalance;

  @NonNull
  public final AppCompatTextView tvRecharge;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; the subclass shown
   * passes 0.
   */
  protected ItemAccountBalanceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView tvAccountBalance, AppCompatTextView tvBalance,
      AppCompatTextView tvRecharge) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvAccountBalance = tvAccountBalance;
    this.tvBalance = tvBalance;
    this.tvRecharge = tvRecharge;
  }

  @NonNull
  public static ItemAccountBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAccountBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemAccountBalanceBinding>inflateInternal(inflater, R.layout.item_account_balance, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAccountBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAccountBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAccountBalanceBinding>inflateInternal(inflater, R.layout.item_account_balance, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default binding component.
   */
  public static ItemAccountBalanceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAccountBalanceBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout ID tells the library which binding class to build, and the cast relies on view
    // having come from item_account_balance.
    return (ItemAccountBalanceBinding)bind(component, view, R.layout.item_account_balance);
  }
}
