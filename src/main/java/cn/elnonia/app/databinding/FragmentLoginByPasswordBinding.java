/*
 * Binds the fragment_login_by_password layout, whose root is a FrameLayout, to seven required
 * children: an AppCompatCheckBox, three TextViews, a PasswordInputView, an EditorView and a
 * Toolbar. inflate builds the tree and hands its root to bind. bind finds each child by ID in a
 * fixed order and constructs the binding only when all seven exist. A missing view makes bind
 * throw a NullPointerException carrying the resource name of the first ID not found.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.EditorView;
import com.galtator.pro.view.Toolbar;
import com.galtator.widget.PasswordInputView;

public final class FragmentLoginByPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbAgree;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView login;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final PasswordInputView password;

  @NonNull
  public final EditorView phoneNumber;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way in; every parameter has already passed a null check there.
   */
  private FragmentLoginByPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatCheckBox cbAgree, @NonNull TextView errorMessage, @NonNull TextView login,
      @NonNull TextView loginTitle, @NonNull PasswordInputView password,
      @NonNull EditorView phoneNumber, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cbAgree = cbAgree;
    this.errorMessage = errorMessage;
    this.login = login;
    this.loginTitle = loginTitle;
    this.password = password;
    this.phoneNumber = phoneNumber;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the inflated root detached with no parent-derived layout params.
   */
  @NonNull
  public static FragmentLoginByPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginByPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the inflater returns the layout's own root for bind; parent
    // must be non-null if attachToParent is true, as addView is called on it below.
    View root = inflater.inflate(R.layout.fragment_login_by_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginByPasswordBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that returns null breaks here, leaving id set to that view's ID; later
    // views are not looked up.
    missingId: {
      // IDs such as cb_agree and toolbar are also used by other layouts; the lookup stays inside
      // rootView, so only this layout's views match.
      id = R.id.cb_agree;
      AppCompatCheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.login;
      TextView login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_title;
      TextView loginTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.password;
      PasswordInputView password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phone_number;
      EditorView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root element is not a FrameLayout; getRoot
      // returns this same object.
      return new FragmentLoginByPasswordBinding((FrameLayout) rootView, cbAgree, errorMessage, login,
          loginTitle, password, phoneNumber, toolbar);
    }
    // getResourceName gives package:type/entry form, so a missing password view yields a message
    // ending in id/password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
