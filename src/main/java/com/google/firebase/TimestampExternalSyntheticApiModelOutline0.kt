/*
 * Wraps single Android framework calls in static methods that pass their arguments straight to the
 * platform and return its result, adding no checks and keeping no state. Callers should check the
 * device API level first, because each body other than noOp touches a member added in a later
 * platform release.
 */
package com.google.firebase

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.inspector.InspectionCompanion
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.textfield.TextInputLayout

/**
 * Holds platform API calls moved out of their callers, so that those callers
 * load on platform levels where these APIs are missing.
 */
object TimestampExternalSyntheticApiModelOutline0 {
    /**
     * ResourcesLoader exists from API 30, so calling this on older devices fails when the class is
     * resolved.
     */
    @JvmStatic
    fun newResourcesLoader(): ResourcesLoader {
        return ResourcesLoader()
    }

    /**
     * autofillId exists from API 26 and can be null, which callers must handle.
     */
    @JvmStatic
    fun getAutofillId(layout: TextInputLayout): AutofillId? {
        return layout.autofillId
    }

    /**
     * The exception is only built and returned here, never thrown; InspectionCompanion exists from
     * API 29.
     */
    @JvmStatic
    fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    @JvmStatic
    fun noOp() {
    }

    /**
     * Needs API 28 or later, as does the spot shadow setter.
     */
    @JvmStatic
    fun setOutlineAmbientShadowColor(bottomAppBar: BottomAppBar, color: Int) {
        bottomAppBar.outlineAmbientShadowColor = color
    }

    /**
     * defaultFocusHighlightEnabled exists from API 26.
     */
    @JvmStatic
    fun setDefaultFocusHighlightEnabled(navigationBarItemView: NavigationBarItemView, enabled: Boolean) {
        navigationBarItemView.defaultFocusHighlightEnabled = enabled
    }

    /**
     * The structure, null included, and the flags pass unchanged to the layout's own autofill
     * method, available from API 26.
     */
    @JvmStatic
    fun onProvideAutofillStructure(layout: TextInputLayout, structure: ViewStructure?, flags: Int) {
        layout.onProvideAutofillStructure(structure, flags)
    }

    /**
     * Like the ambient setter, this takes a packed ARGB color int.
     */
    @JvmStatic
    fun setOutlineSpotShadowColor(bottomAppBar: BottomAppBar, color: Int) {
        bottomAppBar.outlineSpotShadowColor = color
    }

    @JvmStatic
    fun onProvideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure?, flags: Int) {
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
}
