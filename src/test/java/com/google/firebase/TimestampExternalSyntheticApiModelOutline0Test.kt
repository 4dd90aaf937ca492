package com.google.firebase

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimestampExternalSyntheticApiModelOutline0Test {
    @Test
    fun outlinesCreateThePlatformObjects() {
        assertNotNull(TimestampExternalSyntheticApiModelOutline0.newResourcesLoader())
        assertNotNull(TimestampExternalSyntheticApiModelOutline0.newUninitializedPropertyMapException())
    }
}
