package com.britenia.baseview

import android.os.Bundle
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet whose content view stays clear of the navigation bar (the same role as
 * InsetAwareBottomPopupView for XPopup).
 */
open class InsetAwareBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.bindNavigationBarInsets()
    }
}
