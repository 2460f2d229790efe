/*
 * Binds the activity_customer_service layout, rooted in a LinearLayout, to three views: a
 * TextView, a ProgressBar and a WebView. inflate builds the tree and passes its root to bind. bind
 * checks the three ids in order and either calls the private constructor or throws a
 * NullPointerException naming the first missing id.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityCustomerServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCsBack;

  @NonNull
  public final ProgressBar progressCs;

  @NonNull
  public final WebView webviewCs;

  /**
   * Private; only bind creates instances, after all three views are found.
   */
  private ActivityCustomerServiceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCsBack, @NonNull ProgressBar progressCs, @NonNull WebView webviewCs) {
    this.rootView = rootView;
    this.btnCsBack = btnCsBack;
    this.progressCs = progressCs;
    this.webviewCs = webviewCs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.activity_customer_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerServiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // First of three checks; if btn_cs_back is absent, progress_cs and webview_cs are never
      // looked up.
      id = R.id.btn_cs_back;
      TextView btnCsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnCsBack == null) {
        break missingId;
      }

      id = R.id.progress_cs;
      ProgressBar progressCs = ViewBindings.findChildViewById(rootView, id);
      if (progressCs == null) {
        break missingId;
      }

      id = R.id.webview_cs;
      WebView webviewCs = ViewBindings.findChildViewById(rootView, id);
      if (webviewCs == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, and getRoot returns it under that type.
      return new ActivityCustomerServiceBinding((LinearLayout) rootView, btnCsBack, progressCs,
          webviewCs);
    }
    // Resolves the id to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
