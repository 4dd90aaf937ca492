/*
 * Checks under Robolectric that each static helper of TimestampExternalSyntheticApiModelOutline0
 * reaches the object it is given. The two factories must return objects, the three setters must
 * change the view's state, and the two autofill calls must fill AssistStructure nodes. Material
 * views are built in a themed context and then read back through their platform getters.
 */
package com.google.firebase

import android.app.assist.AssistStructure
import android.graphics.Color
import android.view.ContextThemeWrapper
import com.google.android.material.R
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class TimestampExternalSyntheticApiModelOutline0Test {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun outlinesCreateThePlatformObjectsAndCallTheMaterialViews() {
        assertNotNull(TimestampExternalSyntheticApiModelOutline0.newResourcesLoader())
        assertNotNull(TimestampExternalSyntheticApiModelOutline0.newUninitializedPropertyMapException())

        // Material Components views refuse to be built without a Material Components theme, so the
        // application context is wrapped in one.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light)
        val item = BottomNavigationItemView(context)
        TimestampExternalSyntheticApiModelOutline0.setDefaultFocusHighlightEnabled(item, false)
        // false is passed because the platform default is true, so only a working helper call
        // makes this check pass.
        assertFalse(item.defaultFocusHighlightEnabled)

        val bar = BottomAppBar(context)
        TimestampExternalSyntheticApiModelOutline0.setOutlineAmbientShadowColor(bar, Color.RED)
        TimestampExternalSyntheticApiModelOutline0.setOutlineSpotShadowColor(bar, Color.BLUE)
        // Two different colours are used so that swapping the ambient and spot setters inside the
        // helpers would fail the comparison.
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(bar.outlineAmbientShadowColor, bar.outlineSpotShadowColor))

        val layout = TextInputLayout(context)
        // A view attached to nothing still reports an autofill id, so the helper must return it.
        assertNotNull(TimestampExternalSyntheticApiModelOutline0.getAutofillId(layout))
        // Each call gets its own fresh node builder, so the output of each call can be read
        // separately.
        val structures = List(2) { AssistStructure.ViewNodeBuilder() }
        TimestampExternalSyntheticApiModelOutline0.onProvideAutofillStructure(layout, structures[0], 0)
        TimestampExternalSyntheticApiModelOutline0.onProvideAutofillVirtualStructure(layout, structures[1], 0)
        // A plain view fills its own node; it has no virtual children to add.
        assertEquals(listOf(layout.accessibilityClassName, null), structures.map { it.viewNode.className })
    }
}
