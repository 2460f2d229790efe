/*
 * Declares the data-binding type for the item_sec_kill layout, exposing a RoundImageView banner
 * and an AppCompatTextView timer as final fields. Its static inflate and bind methods delegate to
 * ViewDataBinding, which returns the concrete binding registered for that layout id; the
 * non-deprecated overloads fill in DataBindingUtil's default component.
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

import com.lxj.androidktx.widget.RoundImageView;

public abstract class ItemSecKillBinding extends ViewDataBinding {
  @NonNull
  public final RoundImageView ivBanner;

  @NonNull
  public final AppCompatTextView tvTimer;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; the two views are
   * supplied by the subclass after it maps the layout.
   */
  protected ItemSecKillBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundImageView ivBanner, AppCompatTextView tvTimer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBanner = ivBanner;
    this.tvTimer = tvTimer;
  }

  @NonNull
  public static ItemSecKillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSecKillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and binds it in one step, attaching to root only when
    // attachToRoot is true.
    return ViewDataBinding.<ItemSecKillBinding>inflateInternal(inflater, R.layout.item_sec_kill, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSecKillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSecKillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSecKillBinding>inflateInternal(inflater, R.layout.item_sec_kill, null, false, component);
  }

  @Nullable
  public static ItemSecKillBinding bind(@NonNull View v) {
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static ItemSecKillBinding bind(@NonNull View v, @Nullable Object component) {
    // Looks the binding up by the layout id; the result is annotated Nullable, so callers should
    // check it before use.
    return (ItemSecKillBinding)bind(component, v, R.layout.item_sec_kill);
  }
}
