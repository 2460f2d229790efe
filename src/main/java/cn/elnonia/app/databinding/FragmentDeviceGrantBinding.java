/*
 * Binds the fragment_device_grant layout's views to typed final fields so a caller can work with
 * each child directly. inflate builds the tree from the layout and then delegates to bind, which
 * can also wrap a tree that is already inflated. bind checks twenty-two required children one by
 * one and throws on the first that is absent. Only when every lookup succeeds does it call the
 * private constructor with the ConstraintLayout root and the children. The binding keeps no state
 * beyond these final references.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.widget.TextInputView;

public final class FragmentDeviceGrantBinding implements ViewBinding {
    /**
     * The root passed to bind, kept privately and exposed through getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * Field types follow the classes in the layout, not the name prefixes: btnConfirm and
     * clGrantRoot are LinearLayouts and tvDurationArrow is an ImageView, so button or text methods
     * are not available on them without a cast.
     */
    public final LinearLayout btnConfirm;

    public final AppCompatCheckBox cbAgree;

    public final ConstraintLayout clAuthorizeType;

    public final ConstraintLayout clGrantDuration;

    public final LinearLayout clGrantRoot;

    public final ConstraintLayout clSelectDevice;

    public final ImageView deviceGrantArrow;

    public final TextInputView etPhone;

    public final FrameLayout flDeviceContent;

    public final ImageView ivAuthorizeTypeArrow;

    public final LinearLayout llEmptyDevice;

    /**
     * Only found and stored here; no adapter or layout manager is set in this class.
     */
    public final RecyclerView rvDeviceGrant;

    public final TextView tvAuthorizeTypeTitle;

    public final TextView tvAuthorizeTypeValue;

    public final TextView tvCount;

    public final TextView tvDeviceGrantTitle;

    public final ImageView tvDurationArrow;

    public final TextView tvDurationCount;

    public final TextView tvDurationTitle;

    public final TextView tvGrantInfo;

    public final TextView tvGrantProtocol;

    public final TextView tvGrantTip;

    /**
     * Private, so bind is the sole creator; parameter order matches both the field order and
     * bind's lookup order.
     */
    private FragmentDeviceGrantBinding(ConstraintLayout rootView, LinearLayout btnConfirm,
            AppCompatCheckBox cbAgree, ConstraintLayout clAuthorizeType,
            ConstraintLayout clGrantDuration, LinearLayout clGrantRoot,
            ConstraintLayout clSelectDevice, ImageView deviceGrantArrow, TextInputView etPhone,
            FrameLayout flDeviceContent, ImageView ivAuthorizeTypeArrow, LinearLayout llEmptyDevice,
            RecyclerView rvDeviceGrant, TextView tvAuthorizeTypeTitle, TextView tvAuthorizeTypeValue,
            TextView tvCount, TextView tvDeviceGrantTitle, ImageView tvDurationArrow,
            TextView tvDurationCount, TextView tvDurationTitle, TextView tvGrantInfo,
            TextView tvGrantProtocol, TextView tvGrantTip) {
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
        this.cbAgree = cbAgree;
        this.clAuthorizeType = clAuthorizeType;
        this.clGrantDuration = clGrantDuration;
        this.clGrantRoot = clGrantRoot;
        this.clSelectDevice = clSelectDevice;
        this.deviceGrantArrow = deviceGrantArrow;
        this.etPhone = etPhone;
        this.flDeviceContent = flDeviceContent;
        this.ivAuthorizeTypeArrow = ivAuthorizeTypeArrow;
        this.llEmptyDevice = llEmptyDevice;
        this.rvDeviceGrant = rvDeviceGrant;
        this.tvAuthorizeTypeTitle = tvAuthorizeTypeTitle;
        this.tvAuthorizeTypeValue = tvAuthorizeTypeValue;
        this.tvCount = tvCount;
        this.tvDeviceGrantTitle = tvDeviceGrantTitle;
        this.tvDurationArrow = tvDurationArrow;
        this.tvDurationCount = tvDurationCount;
        this.tvDurationTitle = tvDurationTitle;
        this.tvGrantInfo = tvGrantInfo;
        this.tvGrantProtocol = tvGrantProtocol;
        this.tvGrantTip = tvGrantTip;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form for callers that attach the view themselves, for example a fragment that
     * returns it from its view-creation callback.
     */
    public static FragmentDeviceGrantBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentDeviceGrantBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is given to the inflater only so that the root gets layout params suited to
        // that container. Attachment is left false here and done below on request; a true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_device_grant, parent, false);
        if (attachToParent) {
            // The root is attached before bind checks the children, so a failing bind still leaves
            // the inflated tree in the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDeviceGrantBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // A failed null check breaks out of this labelled block, jumping over the return to the
        // throw at its end. Because id is overwritten just before each lookup, it names the view
        // that failed; if the first nine views are found and iv_authorize_type_arrow is not, id is
        // R.id.iv_authorize_type_arrow.
        missingId: {
            // Views are checked in this order, so a layout lacking several IDs reports only the
            // earliest missing one.
            id = R.id.btn_confirm;
            // The lookup's generic result is cast to LinearLayout on assignment; a view of another
            // class under btn_confirm causes a ClassCastException before the null check.
            LinearLayout btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.cb_agree;
            AppCompatCheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
            if (cbAgree == null) {
                break missingId;
            }

            id = R.id.cl_authorize_type;
            ConstraintLayout clAuthorizeType = ViewBindings.findChildViewById(rootView, id);
            if (clAuthorizeType == null) {
                break missingId;
            }

            id = R.id.cl_grant_duration;
            ConstraintLayout clGrantDuration = ViewBindings.findChildViewById(rootView, id);
            if (clGrantDuration == null) {
                break missingId;
            }

            id = R.id.cl_grant_root;
            LinearLayout clGrantRoot = ViewBindings.findChildViewById(rootView, id);
            if (clGrantRoot == null) {
                break missingId;
            }

            id = R.id.cl_select_device;
            ConstraintLayout clSelectDevice = ViewBindings.findChildViewById(rootView, id);
            if (clSelectDevice == null) {
                break missingId;
            }

            id = R.id.device_grant_arrow;
            ImageView deviceGrantArrow = ViewBindings.findChildViewById(rootView, id);
            if (deviceGrantArrow == null) {
                break missingId;
            }

            id = R.id.et_phone;
            // TextInputView is a project class; a view under et_phone must be an instance of it or
            // the assignment cast fails.
            TextInputView etPhone = ViewBindings.findChildViewById(rootView, id);
            if (etPhone == null) {
                break missingId;
            }

            id = R.id.fl_device_content;
            FrameLayout flDeviceContent = ViewBindings.findChildViewById(rootView, id);
            if (flDeviceContent == null) {
                break missingId;
            }

            id = R.id.iv_authorize_type_arrow;
            ImageView ivAuthorizeTypeArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivAuthorizeTypeArrow == null) {
                break missingId;
            }

            id = R.id.ll_empty_device;
            LinearLayout llEmptyDevice = ViewBindings.findChildViewById(rootView, id);
            if (llEmptyDevice == null) {
                break missingId;
            }

            id = R.id.rv_device_grant;
            RecyclerView rvDeviceGrant = ViewBindings.findChildViewById(rootView, id);
            if (rvDeviceGrant == null) {
                break missingId;
            }

            id = R.id.tv_authorize_type_title;
            TextView tvAuthorizeTypeTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAuthorizeTypeTitle == null) {
                break missingId;
            }

            id = R.id.tv_authorize_type_value;
            TextView tvAuthorizeTypeValue = ViewBindings.findChildViewById(rootView, id);
            if (tvAuthorizeTypeValue == null) {
                break missingId;
            }

            id = R.id.tv_count;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tv_device_grant_title;
            TextView tvDeviceGrantTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceGrantTitle == null) {
                break missingId;
            }

            id = R.id.tv_duration_arrow;
            ImageView tvDurationArrow = ViewBindings.findChildViewById(rootView, id);
            if (tvDurationArrow == null) {
                break missingId;
            }

            id = R.id.tv_duration_count;
            TextView tvDurationCount = ViewBindings.findChildViewById(rootView, id);
            if (tvDurationCount == null) {
                break missingId;
            }

            id = R.id.tv_duration_title;
            TextView tvDurationTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvDurationTitle == null) {
                break missingId;
            }

            id = R.id.tv_grant_info;
            TextView tvGrantInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvGrantInfo == null) {
                break missingId;
            }

            id = R.id.tv_grant_protocol;
            TextView tvGrantProtocol = ViewBindings.findChildViewById(rootView, id);
            if (tvGrantProtocol == null) {
                break missingId;
            }

            id = R.id.tv_grant_tip;
            TextView tvGrantTip = ViewBindings.findChildViewById(rootView, id);
            if (tvGrantTip == null) {
                break missingId;
            }

            // Reached only after all twenty-two views are found; the cast requires the layout's
            // top element to be a ConstraintLayout, or bind throws ClassCastException here.
            return new FragmentDeviceGrantBinding((ConstraintLayout) rootView, btnConfirm, cbAgree,
                    clAuthorizeType, clGrantDuration, clGrantRoot, clSelectDevice, deviceGrantArrow,
                    etPhone, flDeviceContent, ivAuthorizeTypeArrow, llEmptyDevice, rvDeviceGrant,
                    tvAuthorizeTypeTitle, tvAuthorizeTypeValue, tvCount, tvDeviceGrantTitle,
                    tvDurationArrow, tvDurationCount, tvDurationTitle, tvGrantInfo, tvGrantProtocol,
                    tvGrantTip);
        }
        // The local String shares its name with the block label but does not clash, since labels
        // and variables are separate namespaces; getResourceName returns the package:type/entry
        // form, so the message ends with something like :id/tv_grant_tip.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means inflate and bind never return a binding with a
        // missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
