/*
 * Binds the fragment_cloud_space_renewal layout's views to typed final fields so callers can reach
 * each child without their own lookups. An instance comes from inflate, which builds the tree and
 * passes its root to bind, or from bind on a tree inflated elsewhere. bind looks up fifteen
 * required children, stops at the first one that is absent and throws, and otherwise hands them
 * with the root to the private constructor.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.NumberEditView;

public final class FragmentCloudSpaceRenewalBinding implements ViewBinding {
    private final LinearLayoutCompat rootView;

    /**
     * Every public field is assigned once from a lookup in bind, and bind throws before
     * construction if any lookup finds nothing, so none of them is null on a returned instance.
     */
    public final AppCompatButton btnRecharge;

    public final AppCompatImageView ivRenewTip;

    public final NumberEditView neNumber;

    public final AppCompatTextView tvBuyProtocol;

    public final AppCompatTextView tvFailureTime;

    public final TextView tvGoCharge;

    public final AppCompatTextView tvInsufficientBalance;

    public final AppCompatTextView tvRenewLeading;

    public final AppCompatTextView tvRenewOldPrice;

    public final AppCompatTextView tvRenewalPrice;

    public final AppCompatTextView tvRenewalSpace;

    public final AppCompatTextView tvRenewalSpaceTitle;

    public final AppCompatTextView tvYunDou;

    public final AppCompatTextView tvYunDouBalance;

    public final AppCompatTextView tvYunDouDesc;

    /**
     * Private, so bind is the only way to create an instance; the arguments are stored exactly as
     * given.
     */
    private FragmentCloudSpaceRenewalBinding(LinearLayoutCompat rootView,
            AppCompatButton btnRecharge, AppCompatImageView ivRenewTip, NumberEditView neNumber,
            AppCompatTextView tvBuyProtocol, AppCompatTextView tvFailureTime, TextView tvGoCharge,
            AppCompatTextView tvInsufficientBalance, AppCompatTextView tvRenewLeading,
            AppCompatTextView tvRenewOldPrice, AppCompatTextView tvRenewalPrice,
            AppCompatTextView tvRenewalSpace, AppCompatTextView tvRenewalSpaceTitle,
            AppCompatTextView tvYunDou, AppCompatTextView tvYunDouBalance,
            AppCompatTextView tvYunDouDesc) {
        this.rootView = rootView;
        this.btnRecharge = btnRecharge;
        this.ivRenewTip = ivRenewTip;
        this.neNumber = neNumber;
        this.tvBuyProtocol = tvBuyProtocol;
        this.tvFailureTime = tvFailureTime;
        this.tvGoCharge = tvGoCharge;
        this.tvInsufficientBalance = tvInsufficientBalance;
        this.tvRenewLeading = tvRenewLeading;
        this.tvRenewOldPrice = tvRenewOldPrice;
        this.tvRenewalPrice = tvRenewalPrice;
        this.tvRenewalSpace = tvRenewalSpace;
        this.tvRenewalSpaceTitle = tvRenewalSpaceTitle;
        this.tvYunDou = tvYunDou;
        this.tvYunDouBalance = tvYunDouBalance;
        this.tvYunDouDesc = tvYunDouDesc;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has no container from which to build layout params for the
     * root, so the caller supplies them when it adds the view.
     */
    public static FragmentCloudSpaceRenewalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentCloudSpaceRenewalBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater build layout params that
        // suit the parent's type while leaving attachment to the step below. Passing
        // attachToParent true requires a non-null parent, because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_cloud_space_renewal, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind then throws, the inflated tree stays
            // in the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCloudSpaceRenewalBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Each failed check breaks out of this labelled block, which skips the return and reaches
        // the throw; id then holds the ID that failed. For example, if btn_recharge is found but
        // iv_renew_tip is not, the block exits with id equal to R.id.iv_renew_tip.
        missingId: {
            // id must be set before each lookup; setting it after the lookup would make the error
            // name the previous view.
            id = R.id.btn_recharge;
            // The generic result is cast to the declared type on assignment, so an element of a
            // different class under this ID throws ClassCastException, not the missing-view error.
            AppCompatButton btnRecharge = ViewBindings.findChildViewById(rootView, id);
            if (btnRecharge == null) {
                break missingId;
            }

            id = R.id.iv_renew_tip;
            AppCompatImageView ivRenewTip = ViewBindings.findChildViewById(rootView, id);
            if (ivRenewTip == null) {
                break missingId;
            }

            id = R.id.ne_number;
            NumberEditView neNumber = ViewBindings.findChildViewById(rootView, id);
            if (neNumber == null) {
                break missingId;
            }

            id = R.id.tv_buy_protocol;
            AppCompatTextView tvBuyProtocol = ViewBindings.findChildViewById(rootView, id);
            if (tvBuyProtocol == null) {
                break missingId;
            }

            id = R.id.tv_failure_time;
            AppCompatTextView tvFailureTime = ViewBindings.findChildViewById(rootView, id);
            if (tvFailureTime == null) {
                break missingId;
            }

            id = R.id.tv_go_charge;
            TextView tvGoCharge = ViewBindings.findChildViewById(rootView, id);
            if (tvGoCharge == null) {
                break missingId;
            }

            id = R.id.tv_insufficient_balance;
            AppCompatTextView tvInsufficientBalance = ViewBindings.findChildViewById(rootView, id);
            if (tvInsufficientBalance == null) {
                break missingId;
            }

            id = R.id.tv_renew_leading;
            AppCompatTextView tvRenewLeading = ViewBindings.findChildViewById(rootView, id);
            if (tvRenewLeading == null) {
                break missingId;
            }

            id = R.id.tv_renew_old_price;
            AppCompatTextView tvRenewOldPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvRenewOldPrice == null) {
                break missingId;
            }

            id = R.id.tv_renewal_price;
            AppCompatTextView tvRenewalPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvRenewalPrice == null) {
                break missingId;
            }

            id = R.id.tv_renewal_space;
            AppCompatTextView tvRenewalSpace = ViewBindings.findChildViewById(rootView, id);
            if (tvRenewalSpace == null) {
                break missingId;
            }

            id = R.id.tv_renewal_space_title;
            AppCompatTextView tvRenewalSpaceTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvRenewalSpaceTitle == null) {
                break missingId;
            }

            id = R.id.tv_yun_dou;
            AppCompatTextView tvYunDou = ViewBindings.findChildViewById(rootView, id);
            if (tvYunDou == null) {
                break missingId;
            }

            id = R.id.tv_yun_dou_balance;
            AppCompatTextView tvYunDouBalance = ViewBindings.findChildViewById(rootView, id);
            if (tvYunDouBalance == null) {
                break missingId;
            }

            id = R.id.tv_yun_dou_desc;
            AppCompatTextView tvYunDouDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvYunDouDesc == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeed; the cast requires the layout's top
            // element to be a LinearLayoutCompat.
            return new FragmentCloudSpaceRenewalBinding((LinearLayoutCompat) rootView, btnRecharge,
                    ivRenewTip, neNumber, tvBuyProtocol, tvFailureTime, tvGoCharge,
                    tvInsufficientBalance, tvRenewLeading, tvRenewOldPrice, tvRenewalPrice,
                    tvRenewalSpace, tvRenewalSpaceTitle, tvYunDou, tvYunDouBalance, tvYunDouDesc);
        }
        // getResourceName returns the package:type/entry form, so the message ends with something
        // like :id/iv_renew_tip.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means bind and inflate never hand back a partly bound
        // instance.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
