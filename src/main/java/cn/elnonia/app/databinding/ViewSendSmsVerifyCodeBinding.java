/*
 * Wraps the verification-code view so callers can reach its countdown TextView without repeated
 * lookups. inflate adds the layout's views to the given parent and then binds that parent as the
 * root, while bind alone works on a view that already holds the children.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ViewSendSmsVerifyCodeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView verifyCodeTime;

  private ViewSendSmsVerifyCodeBinding(@NonNull View rootView,
      @NonNull TextView verifyCodeTime) {
    this.rootView = rootView;
    this.verifyCodeTime = verifyCodeTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSendSmsVerifyCodeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here before
    // the inflater sees it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_send_sms_verify_code, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSendSmsVerifyCodeBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and lands on the error path, with
    // id set to the view that was not found.
    missingId: {
      TextView verifyCodeTime = ViewBindings.findChildViewById(rootView, R.id.verify_code_time);
      if (verifyCodeTime == null) {
        id = R.id.verify_code_time;
        break missingId;
      }
      return new ViewSendSmsVerifyCodeBinding(rootView, verifyCodeTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
