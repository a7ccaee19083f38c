/*
 * Groups stateless helpers that either construct one framework object or forward one call to an
 * Android framework or Material component method on the argument passed in. @JvmStatic lets Java
 * code call them as static methods without going through INSTANCE. Nothing is shared between calls
 * and no call order is required; each result or side effect comes only from the wrapped call.
 */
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

object ApiModelOutline0 {
        @JvmStatic
        fun newResourcesLoader(): ResourcesLoader {
            // Each call builds a new, separate loader with no resource providers added yet.
            return ResourcesLoader()
        }

        @JvmStatic
        fun getAutofillId(textInputLayout: TextInputLayout): AutofillId? {
            // The declared return type allows null, so callers must check the result before using
            // it.
            return textInputLayout.getAutofillId()
        }

        @JvmStatic
        fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
            return InspectionCompanion.UninitializedPropertyMapException()
        }

        @JvmStatic
        fun <T> newPriorityQueue(comparator: Comparator<in T>): PriorityQueue<T> {
            // The queue orders elements by comparator only, not by their natural order.
            return PriorityQueue<T>(comparator)
        }

        @JvmStatic
        fun noOp() {
        }

        @JvmStatic
        fun setKeyboardNavigationCluster(appBarLayout: AppBarLayout, isCluster: Boolean) {
            // Passing true makes the app bar a keyboard navigation cluster root, and passing false
            // removes that role.
            appBarLayout.setKeyboardNavigationCluster(isCluster)
        }

        @JvmStatic
        fun setOutlineAmbientShadowColor(bottomAppBar: BottomAppBar, color: Int) {
            // The color is a packed ARGB int, which is what the framework shadow color setters
            // expect.
            bottomAppBar.setOutlineAmbientShadowColor(color)
        }

        @JvmStatic
        fun setDefaultFocusHighlightEnabled(navigationBarItemView: NavigationBarItemView, enabled: Boolean) {
            navigationBarItemView.setDefaultFocusHighlightEnabled(enabled)
        }

        @JvmStatic
        fun setHandwritingDelegatorCallback(searchBar: SearchBar, callback: Runnable?) {
            // A null callback is forwarded unchanged.
            searchBar.setHandwritingDelegatorCallback(callback)
        }

        @JvmStatic
        fun onProvideAutofillStructure(textInputLayout: TextInputLayout, structure: ViewStructure?, flags: Int) {
            // Structure and flags pass through untouched, so any handling of a null structure is
            // left to the layout.
            textInputLayout.onProvideAutofillStructure(structure, flags)
        }

        @JvmStatic
        fun noOp2() {
        }

        @JvmStatic
        fun setOutlineSpotShadowColor(bottomAppBar: BottomAppBar, color: Int) {
            bottomAppBar.setOutlineSpotShadowColor(color)
        }

        @JvmStatic
        fun onProvideAutofillVirtualStructure(textInputLayout: TextInputLayout, structure: ViewStructure?, flags: Int) {
            textInputLayout.onProvideAutofillVirtualStructure(structure, flags)
        }
    }
