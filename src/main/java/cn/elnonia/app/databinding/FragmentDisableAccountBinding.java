/*
 * Binds the fragment_disable_account layout, whose root is a LinearLayout, to four required
 * children: two TextViews, a Toolbar and an SmsVerifyCodeView. inflate builds the tree and passes
 * its root to bind, which resolves each ID under that root. Construction happens only when all
 * four are present; otherwise bind throws a NullPointerException naming the first missing ID, so a
 * returned object has every field set.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.Toolbar;
import com.galtator.widget.SmsVerifyCodeView;

public final class FragmentDisableAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentPhoneNumber;

  @NonNull
  public final TextView disableAccount;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SmsVerifyCodeView verifyCode;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private FragmentDisableAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView currentPhoneNumber, @NonNull TextView disableAccount,
      @NonNull Toolbar toolbar, @NonNull SmsVerifyCodeView verifyCode) {
    this.rootView = rootView;
    this.currentPhoneNumber = currentPhoneNumber;
    this.disableAccount = disableAccount;
    this.toolbar = toolbar;
    this.verifyCode = verifyCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDisableAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDisableAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added manually below, so the inflated root rather than parent reaches
    // bind; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_disable_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDisableAccountBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in order, and id always holds the current one, so a break leaves it
    // naming the view that was missing.
    missingId: {
      id = R.id.current_phone_number;
      TextView currentPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (currentPhoneNumber == null) {
        break missingId;
      }

      id = R.id.disable_account;
      TextView disableAccount = ViewBindings.findChildViewById(rootView, id);
      if (disableAccount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // R.id.toolbar is an app-wide constant shared with other layouts, but the search is scoped
      // to rootView, so only this layout's toolbar is found.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.verify_code;
      SmsVerifyCodeView verifyCode = ViewBindings.findChildViewById(rootView, id);
      if (verifyCode == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; getRoot returns this
      // same object.
      return new FragmentDisableAccountBinding((LinearLayout) rootView, currentPhoneNumber,
          disableAccount, toolbar, verifyCode);
    }
    // Converts the numeric ID to its resource name, so the error names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
