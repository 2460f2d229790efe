/*
 * Looks up the views of the item_authorization_record layout and holds them as typed, non-null
 * fields, so callers reach each view through one object instead of repeated lookups. The inflate
 * overloads build the view tree from the layout and hand it to bind, and bind can also be called
 * directly on a tree already inflated elsewhere. bind checks every required view in a fixed order
 * and either returns a fully populated binding or throws, naming the first missing id. Instances
 * hold no state beyond the view references taken at construction.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Binding for {@link cn.elnonia.app.R.layout#item_authorization_record}.
 */
public final class ItemAuthorizationRecordBinding implements ViewBinding {
    /**
     * Root of the layout, returned by getRoot. bind casts the passed view to ConstraintLayout, so
     * a root of any other type fails there with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Barrier and Guideline are ConstraintLayout helpers that position other views and draw
     * nothing. They are still required here, so removing one from the layout makes bind throw.
     */
    @NonNull
    public final Barrier barrierFirstRowBottom;

    @NonNull
    public final View dividerTop;

    @NonNull
    public final Guideline guideline25;

    @NonNull
    public final Guideline guideline50;

    @NonNull
    public final Guideline guideline75;

    @NonNull
    public final ImageView ivTimeHint;

    @NonNull
    public final TextView tvDeviceId;

    @NonNull
    public final TextView tvDuration;

    @NonNull
    public final TextView tvEndTime;

    @NonNull
    public final TextView tvLabelDeviceId;

    @NonNull
    public final TextView tvLabelDuration;

    @NonNull
    public final TextView tvLabelEndTime;

    @NonNull
    public final TextView tvLabelModel;

    @NonNull
    public final TextView tvLabelStartTime;

    @NonNull
    public final TextView tvLabelUser;

    @NonNull
    public final TextView tvModel;

    @NonNull
    public final TextView tvStartTime;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvUserPhone;

    private ItemAuthorizationRecordBinding(@NonNull ConstraintLayout rootView,
            @NonNull Barrier barrierFirstRowBottom, @NonNull View dividerTop,
            @NonNull Guideline guideline25, @NonNull Guideline guideline50,
            @NonNull Guideline guideline75, @NonNull ImageView ivTimeHint,
            @NonNull TextView tvDeviceId, @NonNull TextView tvDuration, @NonNull TextView tvEndTime,
            @NonNull TextView tvLabelDeviceId, @NonNull TextView tvLabelDuration,
            @NonNull TextView tvLabelEndTime, @NonNull TextView tvLabelModel,
            @NonNull TextView tvLabelStartTime, @NonNull TextView tvLabelUser,
            @NonNull TextView tvModel, @NonNull TextView tvStartTime, @NonNull TextView tvStatus,
            @NonNull TextView tvUserPhone) {
        this.rootView = rootView;
        this.barrierFirstRowBottom = barrierFirstRowBottom;
        this.dividerTop = dividerTop;
        this.guideline25 = guideline25;
        this.guideline50 = guideline50;
        this.guideline75 = guideline75;
        this.ivTimeHint = ivTimeHint;
        this.tvDeviceId = tvDeviceId;
        this.tvDuration = tvDuration;
        this.tvEndTime = tvEndTime;
        this.tvLabelDeviceId = tvLabelDeviceId;
        this.tvLabelDuration = tvLabelDuration;
        this.tvLabelEndTime = tvLabelEndTime;
        this.tvLabelModel = tvLabelModel;
        this.tvLabelStartTime = tvLabelStartTime;
        this.tvLabelUser = tvLabelUser;
        this.tvModel = tvModel;
        this.tvStartTime = tvStartTime;
        this.tvStatus = tvStatus;
        this.tvUserPhone = tvUserPhone;
    }

    /**
     * Returns the same root view that was passed to bind, typed as ConstraintLayout so callers
     * need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout parameters from a
     * container until it is added to one.
     */
    @NonNull
    public static ItemAuthorizationRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Builds the layout and binds it. When attachToParent is true, parent must be non-null, since
     * addView is called on it directly.
     */
    @NonNull
    public static ItemAuthorizationRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent together with false lets the inflater use parent to generate layout
        // parameters for the root without adding it. Attaching is done by hand below, so the view
        // handed to bind is always the layout root rather than the parent.
        View root = inflater.inflate(R.layout.item_authorization_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Finds each required view under rootView and builds the binding, or throws
     * NullPointerException for the first one that is missing; no partial binding is ever returned.
     */
    @NonNull
    public static ItemAuthorizationRecordBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that after a break it still holds the id of the
        // view that was not found.
        int id;
        // Each lookup sets id first and breaks out of this block on null, skipping the constructor
        // and falling through to the error path below.
        missingId: {
            // Lookups run in this order, so if several views are missing, only the first one in
            // this sequence is named in the error.
            id = R.id.barrier_first_row_bottom;
            Barrier barrierFirstRowBottom = ViewBindings.findChildViewById(rootView, id);
            if (barrierFirstRowBottom == null) {
                break missingId;
            }

            id = R.id.divider_top;
            View dividerTop = ViewBindings.findChildViewById(rootView, id);
            if (dividerTop == null) {
                break missingId;
            }

            id = R.id.guideline_25;
            Guideline guideline25 = ViewBindings.findChildViewById(rootView, id);
            if (guideline25 == null) {
                break missingId;
            }

            id = R.id.guideline_50;
            Guideline guideline50 = ViewBindings.findChildViewById(rootView, id);
            if (guideline50 == null) {
                break missingId;
            }

            id = R.id.guideline_75;
            Guideline guideline75 = ViewBindings.findChildViewById(rootView, id);
            if (guideline75 == null) {
                break missingId;
            }

            id = R.id.iv_time_hint;
            ImageView ivTimeHint = ViewBindings.findChildViewById(rootView, id);
            if (ivTimeHint == null) {
                break missingId;
            }

            id = R.id.tv_device_id;
            TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceId == null) {
                break missingId;
            }

            id = R.id.tv_duration;
            TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvDuration == null) {
                break missingId;
            }

            id = R.id.tv_end_time;
            TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
            if (tvEndTime == null) {
                break missingId;
            }

            id = R.id.tv_label_device_id;
            TextView tvLabelDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelDeviceId == null) {
                break missingId;
            }

            id = R.id.tv_label_duration;
            TextView tvLabelDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelDuration == null) {
                break missingId;
            }

            id = R.id.tv_label_end_time;
            TextView tvLabelEndTime = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelEndTime == null) {
                break missingId;
            }

            id = R.id.tv_label_model;
            TextView tvLabelModel = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelModel == null) {
                break missingId;
            }

            id = R.id.tv_label_start_time;
            TextView tvLabelStartTime = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelStartTime == null) {
                break missingId;
            }

            id = R.id.tv_label_user;
            TextView tvLabelUser = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelUser == null) {
                break missingId;
            }

            id = R.id.tv_model;
            TextView tvModel = ViewBindings.findChildViewById(rootView, id);
            if (tvModel == null) {
                break missingId;
            }

            id = R.id.tv_start_time;
            TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
            if (tvStartTime == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tv_user_phone;
            TextView tvUserPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvUserPhone == null) {
                break missingId;
            }

            // Reached only when all nineteen lookups returned a view. The cast requires the root
            // itself to be a ConstraintLayout.
            return new ItemAuthorizationRecordBinding((ConstraintLayout) rootView,
                    barrierFirstRowBottom, dividerTop, guideline25, guideline50, guideline75,
                    ivTimeHint, tvDeviceId, tvDuration, tvEndTime, tvLabelDeviceId,
                    tvLabelDuration, tvLabelEndTime, tvLabelModel, tvLabelStartTime, tvLabelUser,
                    tvModel, tvStartTime, tvStatus, tvUserPhone);
        }
        // Turns the numeric id into its full resource name for the message. For example, if
        // tv_duration is absent, id still equals R.id.tv_duration here and the name ends in
        // id/tv_duration.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that no longer matches these fields therefore fails at bind time rather than
        // later, when a field is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
