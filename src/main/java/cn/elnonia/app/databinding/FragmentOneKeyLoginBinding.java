/*
 * Wraps the fragment_one_key_login layout, keeping its ConstraintLayout root and one ImageView.
 * inflate delegates to bind, which looks up close_page and builds the binding. If the view is
 * absent, bind throws NullPointerException naming that id.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class FragmentOneKeyLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closePage;

  private FragmentOneKeyLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closePage) {
    this.rootView = rootView;
    this.closePage = closePage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOneKeyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_one_key_login, parent, false);
    // Adding by hand needs a non-null parent; true with null throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOneKeyLoginBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, the block has one exit: whenever the throw below is reached, id
    // holds close_page.
    missingId: {
      id = R.id.close_page;
      ImageView closePage = ViewBindings.findChildViewById(rootView, id);
      if (closePage == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new FragmentOneKeyLoginBinding((ConstraintLayout) rootView, closePage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
