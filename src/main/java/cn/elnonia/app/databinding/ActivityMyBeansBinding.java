/*
 * Binds the activity_my_beans layout, which has seven named views: three TextViews, two
 * RecyclerViews, a SmartRefreshLayout and an included title. inflate creates the tree and
 * delegates to bind. bind resolves each id in turn, wraps the included title in a
 * CommonTitleLayoutBinding, and builds the binding in one constructor call. Any missing id aborts
 * bind with a NullPointerException carrying that id's resource name, so no field of a returned
 * binding is left unset.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Typed references to the views of activity_my_beans. Once bind returns, every non-null field holds its view.
 */
public final class ActivityMyBeansBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView beansCount;

  @NonNull
  public final RecyclerView beansList;

  @NonNull
  public final TextView buyProtocol;

  @NonNull
  public final RecyclerView cvmList;

  @NonNull
  public final CommonTitleLayoutBinding myBeansTitle;

  @NonNull
  public final SmartRefreshLayout srlMyVbean;

  @NonNull
  public final TextView tvCustomChargeHeader;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. The arguments
   * follow the field order.
   */
  private ActivityMyBeansBinding(@NonNull ConstraintLayout rootView, @NonNull TextView beansCount,
      @NonNull RecyclerView beansList, @NonNull TextView buyProtocol, @NonNull RecyclerView cvmList,
      @NonNull CommonTitleLayoutBinding myBeansTitle, @NonNull SmartRefreshLayout srlMyVbean,
      @NonNull TextView tvCustomChargeHeader) {
    this.rootView = rootView;
    this.beansCount = beansCount;
    this.beansList = beansList;
    this.buyProtocol = buyProtocol;
    this.cvmList = cvmList;
    this.myBeansTitle = myBeansTitle;
    this.srlMyVbean = srlMyVbean;
    this.tvCustomChargeHeader = tvCustomChargeHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyBeansBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyBeansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is obtained without attaching, so bind sees the root rather than parent.
    // When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_my_beans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyBeansBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.beans_count;
      TextView beansCount = ViewBindings.findChildViewById(rootView, id);
      if (beansCount == null) {
        break missingId;
      }

      id = R.id.beans_list;
      RecyclerView beansList = ViewBindings.findChildViewById(rootView, id);
      if (beansList == null) {
        break missingId;
      }

      id = R.id.buy_protocol;
      TextView buyProtocol = ViewBindings.findChildViewById(rootView, id);
      if (buyProtocol == null) {
        break missingId;
      }

      id = R.id.cvm_list;
      RecyclerView cvmList = ViewBindings.findChildViewById(rootView, id);
      if (cvmList == null) {
        break missingId;
      }

      id = R.id.my_beans_title;
      // Looked up as a plain View and then passed to CommonTitleLayoutBinding.bind, so the field
      // exposes that nested binding instead of the view.
      View myBeansTitle = ViewBindings.findChildViewById(rootView, id);
      if (myBeansTitle == null) {
        break missingId;
      }
      CommonTitleLayoutBinding binding_myBeansTitle = CommonTitleLayoutBinding.bind(myBeansTitle);

      id = R.id.srl_my_vbean;
      SmartRefreshLayout srlMyVbean = ViewBindings.findChildViewById(rootView, id);
      if (srlMyVbean == null) {
        break missingId;
      }

      id = R.id.tv_custom_charge_header;
      TextView tvCustomChargeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomChargeHeader == null) {
        break missingId;
      }

      return new ActivityMyBeansBinding((ConstraintLayout) rootView, beansCount, beansList,
          buyProtocol, cvmList, binding_myBeansTitle, srlMyVbean, tvCustomChargeHeader);
    }
    // id holds the first missing view in lookup order. For example, if only srl_my_vbean is
    // absent, the five earlier lookups succeed and the message names srl_my_vbean.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
