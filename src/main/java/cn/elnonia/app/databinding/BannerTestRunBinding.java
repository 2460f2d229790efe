/*
 * Binds the banner_test_run layout, whose root LinearLayout is itself exposed as bannerRoot
 * alongside one text view found by id. inflate builds the tree and passes it to bind. bind returns
 * the binding, or throws a NullPointerException naming tvBannerText when that view is absent.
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

public final class BannerTestRunBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bannerRoot;

  @NonNull
  public final TextView tvBannerText;

  private BannerTestRunBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bannerRoot,
      @NonNull TextView tvBannerText) {
    this.rootView = rootView;
    this.bannerRoot = bannerRoot;
    this.tvBannerText = tvBannerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerTestRunBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerTestRunBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.banner_test_run, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerTestRunBinding bind(@NonNull View rootView) {
    // The root is the banner view itself, so no lookup is needed. bannerRoot and rootView end up
    // as the same object. This cast runs first, so a non-LinearLayout root fails with
    // ClassCastException before any id is checked.
    LinearLayout bannerRoot = (LinearLayout) rootView;

    int id;
    missingId: {
      // The only required child. Its absence is the only way to reach the exception below.
      id = R.id.tvBannerText;
      TextView tvBannerText = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerText == null) {
        break missingId;
      }

      // Passes the same root object twice, once as rootView and once as bannerRoot.
      return new BannerTestRunBinding((LinearLayout) rootView, bannerRoot, tvBannerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
