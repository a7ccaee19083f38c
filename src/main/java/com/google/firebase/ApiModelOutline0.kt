package com.google.firebase

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.inspector.InspectionCompanion
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout
import java.util.Comparator
import java.util.PriorityQueue

/**
 * Each method wraps a single platform call, so the newer Android APIs are referenced only here.
 * Callers must check the running platform level first, because on older releases these members are
 * absent and the call fails.
 */
object ApiModelOutline0 {
        @JvmStatic
        fun newResourcesLoader(): ResourcesLoader {
            return ResourcesLoader()
        }

        @JvmStatic
        fun getAutofillId(textInputLayout: TextInputLayout): AutofillId? {
            return textInputLayout.getAutofillId()
        }

        @JvmStatic
        fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
            return InspectionCompanion.UninitializedPropertyMapException()
        }

        @JvmStatic
        fun <T> newPriorityQueue(paramComparator: Comparator<in T>): PriorityQueue<T> {
            // The queue orders elements by paramComparator only, not by their natural order.
            return PriorityQueue<T>(paramComparator)
        }

        @JvmStatic
        fun noOp() {
        }

        @JvmStatic
        fun setKeyboardNavigationCluster(paramAppBarLayout: AppBarLayout, paramBoolean: Boolean) {
            paramAppBarLayout.setKeyboardNavigationCluster(paramBoolean)
        }

        @JvmStatic
        fun setOutlineAmbientShadowColor(paramBottomAppBar: BottomAppBar, paramInt: Int) {
            paramBottomAppBar.setOutlineAmbientShadowColor(paramInt)
        }

        @JvmStatic
        fun setDefaultFocusHighlightEnabled(paramNavigationBarItemView: NavigationBarItemView, paramBoolean: Boolean) {
            paramNavigationBarItemView.setDefaultFocusHighlightEnabled(paramBoolean)
        }

        @JvmStatic
        fun setHandwritingDelegatorCallback(paramSearchBar: SearchBar, paramRunnable: Runnable?) {
            // A null paramRunnable is forwarded unchanged.
            paramSearchBar.setHandwritingDelegatorCallback(paramRunnable)
        }

        @JvmStatic
        fun onProvideAutofillStructure(paramTextInputLayout: TextInputLayout, paramViewStructure: ViewStructure?, paramInt: Int) {
            // paramInt is passed as the flags argument of the autofill call.
            paramTextInputLayout.onProvideAutofillStructure(paramViewStructure, paramInt)
        }

        @JvmStatic
        fun noOp2() {
        }

        @JvmStatic
        fun setOutlineSpotShadowColor(paramBottomAppBar: BottomAppBar, paramInt: Int) {
            // paramInt is a color int.
            paramBottomAppBar.setOutlineSpotShadowColor(paramInt)
        }

        @JvmStatic
        fun onProvideAutofillVirtualStructure(paramTextInputLayout: TextInputLayout, paramViewStructure: ViewStructure?, paramInt: Int) {
            paramTextInputLayout.onProvideAutofillVirtualStructure(paramViewStructure, paramInt)
        }
    }
