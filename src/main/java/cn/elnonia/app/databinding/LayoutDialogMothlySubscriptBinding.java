/*
 * Wraps one inflated copy of the layout_dialog_mothly_subscript layout and gives typed references
 * to its views through fields. A caller either inflates the layout through one of the two inflate
 * overloads, which both end in bind, or passes a root it already has straight to bind. bind looks
 * up each required id once, in a fixed order. It then either builds the object through the private
 * constructor or throws, naming the first id it could not find. After construction the fields and
 * the root never change, so callers read the views directly instead of searching the tree again.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Every view reference is public final and assigned exactly once in the constructor, so an
 * instance is a fixed snapshot of one view tree. Inflating the layout again yields a new instance
 * rather than updating this one.
 */
public final class LayoutDialogMothlySubscriptBinding implements ViewBinding {
    /**
     * Kept private and typed as ConstraintLayout, with getRoot as its only accessor. bind fills it
     * by casting the view it was given, so the root of any tree passed in must be a
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as the ConstraintLayout Flow helper. bind requires a view with this id to exist and to
     * be assignable to Flow, otherwise no instance is created.
     */
    @NonNull
    public final Flow actionFlow;

    @NonNull
    public final ImageView androidLogo;

    @NonNull
    public final ConstraintLayout clUpdateImage;

    @NonNull
    public final ConstraintLayout clVideoCustomize;

    @NonNull
    public final ConstraintLayout clVmChange;

    @NonNull
    public final ConstraintLayout clVmClear;

    @NonNull
    public final ConstraintLayout clVmEnter;

    @NonNull
    public final ConstraintLayout clVmReboot;

    @NonNull
    public final ConstraintLayout clVmReplace;

    @NonNull
    public final ConstraintLayout clVmReset;

    @NonNull
    public final ConstraintLayout clVmUpOrDownConfig;

    @NonNull
    public final ConstraintLayout clVmUpload;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView copyId;

    @NonNull
    public final ImageView ivUpdateImage;

    @NonNull
    public final ImageView ivVideoCustomize;

    @NonNull
    public final ImageView ivVmChange;

    @NonNull
    public final ImageView ivVmClear;

    @NonNull
    public final ImageView ivVmEnter;

    @NonNull
    public final ImageView ivVmReboot;

    @NonNull
    public final ImageView ivVmReplace;

    @NonNull
    public final ImageView ivVmReset;

    @NonNull
    public final ImageView ivVmUpOrDownConfig;

    @NonNull
    public final ImageView ivVmUpload;

    @NonNull
    public final ConstraintLayout llBottomOptions;

    /**
     * A Barrier draws nothing itself but still sits in the view tree with an id, which is why it
     * is found and held the same way as the visible views.
     */
    @NonNull
    public final Barrier platformTagEnd;

    @NonNull
    public final ImageView renameIcon;

    /**
     * Typed as TextView, so a Button in the layout would also satisfy it, since Button extends
     * TextView.
     */
    @NonNull
    public final TextView renewBtn;

    @NonNull
    public final TextView tvCancelGrant;

    @NonNull
    public final TextView tvDialogHomeCvmCode;

    @NonNull
    public final TextView tvDialogHomeCvmName;

    @NonNull
    public final TextView tvDialogHomeCvmStatusTitle;

    @NonNull
    public final TextView tvDialogHomeCvmStatusValue;

    @NonNull
    public final TextView tvDialogHomeCvmUpload;

    @NonNull
    public final TextView tvGrantRemain;

    @NonNull
    public final TextView tvGrantedTag;

    @NonNull
    public final TextView tvNextFireTime;

    @NonNull
    public final TextView tvPlatformTag;

    @NonNull
    public final TextView tvRebootTip;

    @NonNull
    public final TextView tvRenewGrant;

    @NonNull
    public final TextView tvServerRoom;

    @NonNull
    public final TextView tvSubTip;

    @NonNull
    public final TextView tvTimingRebootStatus;

    @NonNull
    public final TextView tvUpdateImage;

    @NonNull
    public final TextView tvUpdateImageTip;

    @NonNull
    public final TextView tvVideoCustomize;

    @NonNull
    public final TextView tvVideoCustomizeTip;

    @NonNull
    public final TextView tvViewTimingRebootTask;

    @NonNull
    public final TextView tvVmChange;

    @NonNull
    public final TextView tvVmChangeTip;

    @NonNull
    public final TextView tvVmClear;

    @NonNull
    public final TextView tvVmClearTip;

    @NonNull
    public final TextView tvVmEnter;

    @NonNull
    public final TextView tvVmEnterTip;

    @NonNull
    public final TextView tvVmReboot;

    @NonNull
    public final TextView tvVmReplace;

    @NonNull
    public final TextView tvVmReplaceTip;

    @NonNull
    public final TextView tvVmReset;

    @NonNull
    public final TextView tvVmResetTip;

    @NonNull
    public final TextView tvVmUpOrDownConfig;

    @NonNull
    public final TextView tvVmUpOrDownConfigTip;

    /**
     * Declared as plain View rather than a subclass, as is vDragHandle below. Callers therefore
     * get only the base View API from these two fields.
     */
    @NonNull
    public final View vDialogHomeCvmDivide;

    @NonNull
    public final View vDragHandle;

    /**
     * Last field and last lookup in bind. Its place as the final constructor parameter must match
     * the final argument passed there.
     */
    @NonNull
    public final TextView vmStatus;

    /**
     * Private so that bind is the only way to get an instance, which means every argument has
     * already been null-checked. Long runs of parameters share one type, such as the TextView
     * block. Swapping two arguments at the call in bind would therefore still compile yet wire
     * each field to the other view, so the argument order there must follow this parameter list
     * exactly.
     */
    private LayoutDialogMothlySubscriptBinding(@NonNull ConstraintLayout rootView,
            @NonNull Flow actionFlow, @NonNull ImageView androidLogo,
            @NonNull ConstraintLayout clUpdateImage, @NonNull ConstraintLayout clVideoCustomize,
            @NonNull ConstraintLayout clVmChange, @NonNull ConstraintLayout clVmClear,
            @NonNull ConstraintLayout clVmEnter, @NonNull ConstraintLayout clVmReboot,
            @NonNull ConstraintLayout clVmReplace, @NonNull ConstraintLayout clVmReset,
            @NonNull ConstraintLayout clVmUpOrDownConfig, @NonNull ConstraintLayout clVmUpload,
            @NonNull ConstraintLayout container, @NonNull ImageView copyId,
            @NonNull ImageView ivUpdateImage, @NonNull ImageView ivVideoCustomize,
            @NonNull ImageView ivVmChange, @NonNull ImageView ivVmClear,
            @NonNull ImageView ivVmEnter, @NonNull ImageView ivVmReboot,
            @NonNull ImageView ivVmReplace, @NonNull ImageView ivVmReset,
            @NonNull ImageView ivVmUpOrDownConfig, @NonNull ImageView ivVmUpload,
            @NonNull ConstraintLayout llBottomOptions, @NonNull Barrier platformTagEnd,
            @NonNull ImageView renameIcon, @NonNull TextView renewBtn, @NonNull TextView tvCancelGrant,
            @NonNull TextView tvDialogHomeCvmCode, @NonNull TextView tvDialogHomeCvmName,
            @NonNull TextView tvDialogHomeCvmStatusTitle, @NonNull TextView tvDialogHomeCvmStatusValue,
            @NonNull TextView tvDialogHomeCvmUpload, @NonNull TextView tvGrantRemain,
            @NonNull TextView tvGrantedTag, @NonNull TextView tvNextFireTime,
            @NonNull TextView tvPlatformTag, @NonNull TextView tvRebootTip,
            @NonNull TextView tvRenewGrant, @NonNull TextView tvServerRoom, @NonNull TextView tvSubTip,
            @NonNull TextView tvTimingRebootStatus, @NonNull TextView tvUpdateImage,
            @NonNull TextView tvUpdateImageTip, @NonNull TextView tvVideoCustomize,
            @NonNull TextView tvVideoCustomizeTip, @NonNull TextView tvViewTimingRebootTask,
            @NonNull TextView tvVmChange, @NonNull TextView tvVmChangeTip, @NonNull TextView tvVmClear,
            @NonNull TextView tvVmClearTip, @NonNull TextView tvVmEnter, @NonNull TextView tvVmEnterTip,
            @NonNull TextView tvVmReboot, @NonNull TextView tvVmReplace, @NonNull TextView tvVmReplaceTip,
            @NonNull TextView tvVmReset, @NonNull TextView tvVmResetTip,
            @NonNull TextView tvVmUpOrDownConfig, @NonNull TextView tvVmUpOrDownConfigTip,
            @NonNull View vDialogHomeCvmDivide, @NonNull View vDragHandle,
            @NonNull TextView vmStatus) {
        // Plain assignments with no further checks; the @NonNull promise on each field rests
        // entirely on bind having rejected every null lookup first.
        this.rootView = rootView;
        this.actionFlow = actionFlow;
        this.androidLogo = androidLogo;
        this.clUpdateImage = clUpdateImage;
        this.clVideoCustomize = clVideoCustomize;
        this.clVmChange = clVmChange;
        this.clVmClear = clVmClear;
        this.clVmEnter = clVmEnter;
        this.clVmReboot = clVmReboot;
        this.clVmReplace = clVmReplace;
        this.clVmReset = clVmReset;
        this.clVmUpOrDownConfig = clVmUpOrDownConfig;
        this.clVmUpload = clVmUpload;
        this.container = container;
        this.copyId = copyId;
        this.ivUpdateImage = ivUpdateImage;
        this.ivVideoCustomize = ivVideoCustomize;
        this.ivVmChange = ivVmChange;
        this.ivVmClear = ivVmClear;
        this.ivVmEnter = ivVmEnter;
        this.ivVmReboot = ivVmReboot;
        this.ivVmReplace = ivVmReplace;
        this.ivVmReset = ivVmReset;
        this.ivVmUpOrDownConfig = ivVmUpOrDownConfig;
        this.ivVmUpload = ivVmUpload;
        this.llBottomOptions = llBottomOptions;
        this.platformTagEnd = platformTagEnd;
        this.renameIcon = renameIcon;
        this.renewBtn = renewBtn;
        this.tvCancelGrant = tvCancelGrant;
        this.tvDialogHomeCvmCode = tvDialogHomeCvmCode;
        this.tvDialogHomeCvmName = tvDialogHomeCvmName;
        this.tvDialogHomeCvmStatusTitle = tvDialogHomeCvmStatusTitle;
        this.tvDialogHomeCvmStatusValue = tvDialogHomeCvmStatusValue;
        this.tvDialogHomeCvmUpload = tvDialogHomeCvmUpload;
        this.tvGrantRemain = tvGrantRemain;
        this.tvGrantedTag = tvGrantedTag;
        this.tvNextFireTime = tvNextFireTime;
        this.tvPlatformTag = tvPlatformTag;
        this.tvRebootTip = tvRebootTip;
        this.tvRenewGrant = tvRenewGrant;
        this.tvServerRoom = tvServerRoom;
        this.tvSubTip = tvSubTip;
        this.tvTimingRebootStatus = tvTimingRebootStatus;
        this.tvUpdateImage = tvUpdateImage;
        this.tvUpdateImageTip = tvUpdateImageTip;
        this.tvVideoCustomize = tvVideoCustomize;
        this.tvVideoCustomizeTip = tvVideoCustomizeTip;
        this.tvViewTimingRebootTask = tvViewTimingRebootTask;
        this.tvVmChange = tvVmChange;
        this.tvVmChangeTip = tvVmChangeTip;
        this.tvVmClear = tvVmClear;
        this.tvVmClearTip = tvVmClearTip;
        this.tvVmEnter = tvVmEnter;
        this.tvVmEnterTip = tvVmEnterTip;
        this.tvVmReboot = tvVmReboot;
        this.tvVmReplace = tvVmReplace;
        this.tvVmReplaceTip = tvVmReplaceTip;
        this.tvVmReset = tvVmReset;
        this.tvVmResetTip = tvVmResetTip;
        this.tvVmUpOrDownConfig = tvVmUpOrDownConfig;
        this.tvVmUpOrDownConfigTip = tvVmUpOrDownConfigTip;
        this.vDialogHomeCvmDivide = vDialogHomeCvmDivide;
        this.vDragHandle = vDragHandle;
        this.vmStatus = vmStatus;
    }

    /**
     * Required by the ViewBinding interface so code holding any binding can reach the top of its
     * tree without knowing the concrete type.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same root stored at construction on every call, never a new or re-searched
        // view.
        return rootView;
    }

    /**
     * Inflates with no parent, so LayoutInflater has nothing to resolve the layout root's own
     * layout parameters against. Whoever later adds the root to a container supplies those.
     */
    @NonNull
    public static LayoutDialogMothlySubscriptBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing false with a null parent keeps this overload clear of the addView branch in the
        // three-argument form.
        return inflate(inflater, null, false);
    }

    /**
     * When a parent is given, LayoutInflater uses it to build the root's layout parameters, even
     * though attaching is handled here. attachToParent true with a null parent reaches
     * parent.addView and throws NullPointerException, so that case needs a parent.
     */
    @NonNull
    public static LayoutDialogMothlySubscriptBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false for attaching, because with true LayoutInflater would return the
        // parent instead of the inflated root. bind needs the layout's own root to cast and
        // search.
        View root = inflater.inflate(R.layout.layout_dialog_mothly_subscript, parent, false);
        // Adding the view by hand after inflation keeps the returned binding rooted at the
        // inflated layout while still attaching it as the caller asked.
        if (attachToParent) {
            parent.addView(root);
        }
        // Inflation and binding share one path, so a layout missing any id fails here exactly as a
        // direct bind call would.
        return bind(root);
    }

    /**
     * Also works on a root that was inflated elsewhere. Each lookup is a fresh tree search, so
     * binding the same tree again repeats every search and returns a separate object over the same
     * views.
     */
    @NonNull
    public static LayoutDialogMothlySubscriptBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        // The labelled block lets every failed lookup jump to the single throw after it. The
        // block's only normal exit is the return at its end, so reaching the code below it always
        // means some lookup returned null.
        missingId: {
            // id is set before each search, not after, so that a break leaves it holding the id
            // just tried, which is the one reported.
            id = R.id.action_flow;
            // findChildViewById returns the view typed for this assignment. A view with this id
            // that is not a Flow ends the method with ClassCastException rather than the
            // missing-view error.
            Flow actionFlow = ViewBindings.findChildViewById(rootView, id);
            if (actionFlow == null) {
                // Stops at the first gap; later ids are not searched, so restoring one missing
                // view can expose the next one on the following run.
                break missingId;
            }

            // Lookups follow the resource names in alphabetical order. For example, if both
            // tv_vm_clear and vm_status were absent, only tv_vm_clear would be named, because it
            // is searched first.
            id = R.id.android_logo;
            ImageView androidLogo = ViewBindings.findChildViewById(rootView, id);
            if (androidLogo == null) {
                break missingId;
            }

            id = R.id.cl_update_image;
            ConstraintLayout clUpdateImage = ViewBindings.findChildViewById(rootView, id);
            if (clUpdateImage == null) {
                break missingId;
            }

            id = R.id.cl_video_customize;
            ConstraintLayout clVideoCustomize = ViewBindings.findChildViewById(rootView, id);
            if (clVideoCustomize == null) {
                break missingId;
            }

            id = R.id.cl_vm_change;
            ConstraintLayout clVmChange = ViewBindings.findChildViewById(rootView, id);
            if (clVmChange == null) {
                break missingId;
            }

            id = R.id.cl_vm_clear;
            ConstraintLayout clVmClear = ViewBindings.findChildViewById(rootView, id);
            if (clVmClear == null) {
                break missingId;
            }

            id = R.id.cl_vm_enter;
            ConstraintLayout clVmEnter = ViewBindings.findChildViewById(rootView, id);
            if (clVmEnter == null) {
                break missingId;
            }

            id = R.id.cl_vm_reboot;
            ConstraintLayout clVmReboot = ViewBindings.findChildViewById(rootView, id);
            if (clVmReboot == null) {
                break missingId;
            }

            id = R.id.cl_vm_replace;
            ConstraintLayout clVmReplace = ViewBindings.findChildViewById(rootView, id);
            if (clVmReplace == null) {
                break missingId;
            }

            id = R.id.cl_vm_reset;
            ConstraintLayout clVmReset = ViewBindings.findChildViewById(rootView, id);
            if (clVmReset == null) {
                break missingId;
            }

            id = R.id.cl_vm_upOrDownConfig;
            ConstraintLayout clVmUpOrDownConfig = ViewBindings.findChildViewById(rootView, id);
            if (clVmUpOrDownConfig == null) {
                break missingId;
            }

            id = R.id.cl_vm_upload;
            ConstraintLayout clVmUpload = ViewBindings.findChildViewById(rootView, id);
            if (clVmUpload == null) {
                break missingId;
            }

            // Searched for in the root's subtree rather than matched against the root itself, so
            // this ConstraintLayout is a separate view from rootView.
            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.copy_id;
            ImageView copyId = ViewBindings.findChildViewById(rootView, id);
            if (copyId == null) {
                break missingId;
            }

            id = R.id.iv_update_image;
            ImageView ivUpdateImage = ViewBindings.findChildViewById(rootView, id);
            if (ivUpdateImage == null) {
                break missingId;
            }

            id = R.id.iv_video_customize;
            ImageView ivVideoCustomize = ViewBindings.findChildViewById(rootView, id);
            if (ivVideoCustomize == null) {
                break missingId;
            }

            id = R.id.iv_vm_change;
            ImageView ivVmChange = ViewBindings.findChildViewById(rootView, id);
            if (ivVmChange == null) {
                break missingId;
            }

            id = R.id.iv_vm_clear;
            ImageView ivVmClear = ViewBindings.findChildViewById(rootView, id);
            if (ivVmClear == null) {
                break missingId;
            }

            id = R.id.iv_vm_enter;
            ImageView ivVmEnter = ViewBindings.findChildViewById(rootView, id);
            if (ivVmEnter == null) {
                break missingId;
            }

            id = R.id.iv_vm_reboot;
            ImageView ivVmReboot = ViewBindings.findChildViewById(rootView, id);
            if (ivVmReboot == null) {
                break missingId;
            }

            id = R.id.iv_vm_replace;
            ImageView ivVmReplace = ViewBindings.findChildViewById(rootView, id);
            if (ivVmReplace == null) {
                break missingId;
            }

            id = R.id.iv_vm_reset;
            ImageView ivVmReset = ViewBindings.findChildViewById(rootView, id);
            if (ivVmReset == null) {
                break missingId;
            }

            id = R.id.iv_vm_upOrDownConfig;
            ImageView ivVmUpOrDownConfig = ViewBindings.findChildViewById(rootView, id);
            if (ivVmUpOrDownConfig == null) {
                break missingId;
            }

            id = R.id.iv_vm_upload;
            ImageView ivVmUpload = ViewBindings.findChildViewById(rootView, id);
            if (ivVmUpload == null) {
                break missingId;
            }

            id = R.id.ll_bottom_options;
            ConstraintLayout llBottomOptions = ViewBindings.findChildViewById(rootView, id);
            if (llBottomOptions == null) {
                break missingId;
            }

            // Removing this helper from the layout makes the whole bind fail, even though it draws
            // nothing.
            id = R.id.platform_tag_end;
            Barrier platformTagEnd = ViewBindings.findChildViewById(rootView, id);
            if (platformTagEnd == null) {
                break missingId;
            }

            id = R.id.rename_icon;
            ImageView renameIcon = ViewBindings.findChildViewById(rootView, id);
            if (renameIcon == null) {
                break missingId;
            }

            id = R.id.renew_btn;
            TextView renewBtn = ViewBindings.findChildViewById(rootView, id);
            if (renewBtn == null) {
                break missingId;
            }

            id = R.id.tv_cancel_grant;
            TextView tvCancelGrant = ViewBindings.findChildViewById(rootView, id);
            if (tvCancelGrant == null) {
                break missingId;
            }

            id = R.id.tv_dialog_home_cvm_code;
            TextView tvDialogHomeCvmCode = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogHomeCvmCode == null) {
                break missingId;
            }

            id = R.id.tv_dialog_home_cvm_name;
            TextView tvDialogHomeCvmName = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogHomeCvmName == null) {
                break missingId;
            }

            id = R.id.tv_dialog_home_cvm_status_title;
            TextView tvDialogHomeCvmStatusTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogHomeCvmStatusTitle == null) {
                break missingId;
            }

            id = R.id.tv_dialog_home_cvm_status_value;
            TextView tvDialogHomeCvmStatusValue = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogHomeCvmStatusValue == null) {
                break missingId;
            }

            id = R.id.tv_dialog_home_cvm_upload;
            TextView tvDialogHomeCvmUpload = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogHomeCvmUpload == null) {
                break missingId;
            }

            id = R.id.tv_grant_remain;
            TextView tvGrantRemain = ViewBindings.findChildViewById(rootView, id);
            if (tvGrantRemain == null) {
                break missingId;
            }

            id = R.id.tv_granted_tag;
            TextView tvGrantedTag = ViewBindings.findChildViewById(rootView, id);
            if (tvGrantedTag == null) {
                break missingId;
            }

            id = R.id.tv_next_fire_time;
            TextView tvNextFireTime = ViewBindings.findChildViewById(rootView, id);
            if (tvNextFireTime == null) {
                break missingId;
            }

            id = R.id.tv_platform_tag;
            TextView tvPlatformTag = ViewBindings.findChildViewById(rootView, id);
            if (tvPlatformTag == null) {
                break missingId;
            }

            id = R.id.tv_reboot_tip;
            TextView tvRebootTip = ViewBindings.findChildViewById(rootView, id);
            if (tvRebootTip == null) {
                break missingId;
            }

            id = R.id.tv_renew_grant;
            TextView tvRenewGrant = ViewBindings.findChildViewById(rootView, id);
            if (tvRenewGrant == null) {
                break missingId;
            }

            id = R.id.tv_server_room;
            TextView tvServerRoom = ViewBindings.findChildViewById(rootView, id);
            if (tvServerRoom == null) {
                break missingId;
            }

            id = R.id.tv_sub_tip;
            TextView tvSubTip = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTip == null) {
                break missingId;
            }

            id = R.id.tv_timing_reboot_status;
            TextView tvTimingRebootStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvTimingRebootStatus == null) {
                break missingId;
            }

            id = R.id.tv_update_image;
            TextView tvUpdateImage = ViewBindings.findChildViewById(rootView, id);
            if (tvUpdateImage == null) {
                break missingId;
            }

            id = R.id.tv_update_image_tip;
            TextView tvUpdateImageTip = ViewBindings.findChildViewById(rootView, id);
            if (tvUpdateImageTip == null) {
                break missingId;
            }

            id = R.id.tv_video_customize;
            TextView tvVideoCustomize = ViewBindings.findChildViewById(rootView, id);
            if (tvVideoCustomize == null) {
                break missingId;
            }

            id = R.id.tv_video_customize_tip;
            TextView tvVideoCustomizeTip = ViewBindings.findChildViewById(rootView, id);
            if (tvVideoCustomizeTip == null) {
                break missingId;
            }

            id = R.id.tv_view_timing_reboot_task;
            TextView tvViewTimingRebootTask = ViewBindings.findChildViewById(rootView, id);
            if (tvViewTimingRebootTask == null) {
                break missingId;
            }

            id = R.id.tv_vm_change;
            TextView tvVmChange = ViewBindings.findChildViewById(rootView, id);
            if (tvVmChange == null) {
                break missingId;
            }

            id = R.id.tv_vm_change_tip;
            TextView tvVmChangeTip = ViewBindings.findChildViewById(rootView, id);
            if (tvVmChangeTip == null) {
                break missingId;
            }

            id = R.id.tv_vm_clear;
            TextView tvVmClear = ViewBindings.findChildViewById(rootView, id);
            if (tvVmClear == null) {
                break missingId;
            }

            id = R.id.tv_vm_clear_tip;
            TextView tvVmClearTip = ViewBindings.findChildViewById(rootView, id);
            if (tvVmClearTip == null) {
                break missingId;
            }

            id = R.id.tv_vm_enter;
            TextView tvVmEnter = ViewBindings.findChildViewById(rootView, id);
            if (tvVmEnter == null) {
                break missingId;
            }

            id = R.id.tv_vm_enter_tip;
            TextView tvVmEnterTip = ViewBindings.findChildViewById(rootView, id);
            if (tvVmEnterTip == null) {
                break missingId;
            }

            id = R.id.tv_vm_reboot;
            TextView tvVmReboot = ViewBindings.findChildViewById(rootView, id);
            if (tvVmReboot == null) {
                break missingId;
            }

            id = R.id.tv_vm_replace;
            TextView tvVmReplace = ViewBindings.findChildViewById(rootView, id);
            if (tvVmReplace == null) {
                break missingId;
            }

            id = R.id.tv_vm_replace_tip;
            TextView tvVmReplaceTip = ViewBindings.findChildViewById(rootView, id);
            if (tvVmReplaceTip == null) {
                break missingId;
            }

            id = R.id.tv_vm_reset;
            TextView tvVmReset = ViewBindings.findChildViewById(rootView, id);
            if (tvVmReset == null) {
                break missingId;
            }

            id = R.id.tv_vm_reset_tip;
            TextView tvVmResetTip = ViewBindings.findChildViewById(rootView, id);
            if (tvVmResetTip == null) {
                break missingId;
            }

            id = R.id.tv_vm_upOrDownConfig;
            TextView tvVmUpOrDownConfig = ViewBindings.findChildViewById(rootView, id);
            if (tvVmUpOrDownConfig == null) {
                break missingId;
            }

            id = R.id.tv_vm_upOrDownConfig_tip;
            TextView tvVmUpOrDownConfigTip = ViewBindings.findChildViewById(rootView, id);
            if (tvVmUpOrDownConfigTip == null) {
                break missingId;
            }

            // Requested as plain View, so only presence is checked here and no cast failure is
            // possible for this id.
            id = R.id.v_dialog_home_cvm_divide;
            View vDialogHomeCvmDivide = ViewBindings.findChildViewById(rootView, id);
            if (vDialogHomeCvmDivide == null) {
                break missingId;
            }

            id = R.id.v_drag_handle;
            View vDragHandle = ViewBindings.findChildViewById(rootView, id);
            if (vDragHandle == null) {
                break missingId;
            }

            // Final check; once it passes, every local above is known to be non-null and the
            // constructor call below can run.
            id = R.id.vm_status;
            TextView vmStatus = ViewBindings.findChildViewById(rootView, id);
            if (vmStatus == null) {
                break missingId;
            }

            // The root is cast only here, after all children were found. A root that is not a
            // ConstraintLayout therefore throws ClassCastException only once every id has been
            // located. The arguments follow the constructor's parameter order one to one.
            return new LayoutDialogMothlySubscriptBinding((ConstraintLayout) rootView, actionFlow,
                    androidLogo, clUpdateImage, clVideoCustomize, clVmChange, clVmClear, clVmEnter,
                    clVmReboot, clVmReplace, clVmReset, clVmUpOrDownConfig, clVmUpload, container,
                    copyId, ivUpdateImage, ivVideoCustomize, ivVmChange, ivVmClear, ivVmEnter,
                    ivVmReboot, ivVmReplace, ivVmReset, ivVmUpOrDownConfig, ivVmUpload,
                    llBottomOptions, platformTagEnd, renameIcon, renewBtn, tvCancelGrant,
                    tvDialogHomeCvmCode, tvDialogHomeCvmName, tvDialogHomeCvmStatusTitle,
                    tvDialogHomeCvmStatusValue, tvDialogHomeCvmUpload, tvGrantRemain, tvGrantedTag,
                    tvNextFireTime, tvPlatformTag, tvRebootTip, tvRenewGrant, tvServerRoom,
                    tvSubTip, tvTimingRebootStatus, tvUpdateImage, tvUpdateImageTip,
                    tvVideoCustomize, tvVideoCustomizeTip, tvViewTimingRebootTask, tvVmChange,
                    tvVmChangeTip, tvVmClear, tvVmClearTip, tvVmEnter, tvVmEnterTip, tvVmReboot,
                    tvVmReplace, tvVmReplaceTip, tvVmReset, tvVmResetTip, tvVmUpOrDownConfig,
                    tvVmUpOrDownConfigTip, vDialogHomeCvmDivide, vDragHandle, vmStatus);
        }
        // The id always comes from R here, so it resolves to a full name in package:type/entry
        // form. For example, a missing action flow is reported as
        // "cn.elnonia.app:id/action_flow".
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so the @NonNull return of bind and of both inflate
        // overloads holds. The failure shows up where the binding is made rather than at some
        // later field access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
