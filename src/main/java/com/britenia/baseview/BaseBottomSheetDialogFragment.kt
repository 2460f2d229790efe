/*
 * Provides a base bottom sheet dialog fragment whose subclasses build the view in onGenerateView
 * and wire it up in setupView, called in that order by onCreateView and onViewCreated. onCreate
 * applies the BottomSheetDialog style before the dialog exists, and onCreateDialog makes the sheet
 * open at full screen height with no collapsed state.
 */
package com.britenia.baseview

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.elnonia.app.R

import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mars.xlog.Log

/**
 * BottomSheetDialog 基类
 *
 */
abstract class BaseBottomSheetDialogFragment :
    InsetAwareBottomSheetDialogFragment() {

    companion object {
        private const val TAG = "BaseBottomSheetDialogFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        return onGenerateView(inflater, container, savedInstanceState)
    }

    abstract fun onGenerateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View

    abstract fun setupView(view: View, savedInstanceState: Bundle?)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog")
        return super.onCreateDialog(savedInstanceState).also {
            if (it is BottomSheetDialog) {
                val behavior = it.behavior
                // A peek height equal to the screen height opens the sheet fully, and
                // skipCollapsed makes hiding go straight past the collapsed state.
                behavior.peekHeight = ScreenUtils.getScreenHeight()
                behavior.skipCollapsed = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog builds the dialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view, savedInstanceState)
    }


}
