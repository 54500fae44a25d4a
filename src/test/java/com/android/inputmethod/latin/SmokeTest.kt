package com.android.inputmethod.latin

import androidx.navigation.Navigation
import com.android.inputmethod.latin.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dest = Navigation.findNavController(activity.findViewById(R.id.nav_host_fragment)).currentDestination!!
        assertEquals(R.id.keyboard_enable_fragment, dest.id)
    }
}
