/*
 * Binds the qualification-information layout to two fields under a ConstraintLayout root: an
 * ImageView and a Toolbar from com.galtator.pro.view. inflate creates the tree from
 * R.layout.activity_qualification_information. bind then looks up iv_business_license and then
 * qualification_information_title. If either is absent, bind throws NullPointerException naming
 * the first one not found.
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

import com.galtator.pro.view.Toolbar;

public final class ActivityQualificationInformationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBusinessLicense;

  @NonNull
  public final Toolbar qualificationInformationTitle;

  private ActivityQualificationInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBusinessLicense, @NonNull Toolbar qualificationInformationTitle) {
    this.rootView = rootView;
    this.ivBusinessLicense = ivBusinessLicense;
    this.qualificationInformationTitle = qualificationInformationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQualificationInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQualificationInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout root rather than the parent is returned and bound;
    // attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_qualification_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQualificationInformationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_business_license;
      ImageView ivBusinessLicense = ViewBindings.findChildViewById(rootView, id);
      if (ivBusinessLicense == null) {
        break missingId;
      }

      id = R.id.qualification_information_title;
      // Assigned to Toolbar, so a view with this id but of another class throws ClassCastException
      // here, before the null check.
      Toolbar qualificationInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (qualificationInformationTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new ActivityQualificationInformationBinding((ConstraintLayout) rootView,
          ivBusinessLicense, qualificationInformationTitle);
    }
    // Produces a name such as cn.elnonia.app:id/iv_business_license for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
