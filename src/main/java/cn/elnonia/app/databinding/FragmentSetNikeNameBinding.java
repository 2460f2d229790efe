/*
 * Wraps the fragment_set_nike_name layout: a LinearLayout root, a TextInputView, and the
 * nickname_view subtree wrapped in a nested CommonTitleLayoutBinding instead of a raw view. bind
 * checks both ids in order, then has CommonTitleLayoutBinding bind the found subtree. It throws
 * NullPointerException naming any missing id.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.widget.TextInputView;

/**
 * 昵称
 */
public final class FragmentSetNikeNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputView etNickname;

  @NonNull
  public final CommonTitleLayoutBinding nicknameView;

  private FragmentSetNikeNameBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputView etNickname, @NonNull CommonTitleLayoutBinding nicknameView) {
    this.rootView = rootView;
    this.etNickname = etNickname;
    this.nicknameView = nicknameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetNikeNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetNikeNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_set_nike_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetNikeNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.et_nickname;
      TextInputView etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.nickname_view;
      // Fetched as a plain View because only the nested binding's bind uses it, not this class.
      View nicknameView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameView == null) {
        break missingId;
      }
      // Runs only after this class's own checks pass. Any exception thrown inside
      // CommonTitleLayoutBinding.bind is not caught here, so it propagates out of this method
      // rather than reaching the missing-id handler below.
      CommonTitleLayoutBinding binding_nicknameView = CommonTitleLayoutBinding.bind(nicknameView);

      // A root that is not a LinearLayout throws ClassCastException.
      return new FragmentSetNikeNameBinding((LinearLayout) rootView, etNickname, binding_nicknameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
