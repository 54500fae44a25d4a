/*
 * Checks DialogManager.twoButtonDialog end to end. The HTML message must be rendered as styled
 * text, the buttons must get their labels and colour, and tapping Cancel must call the listener's
 * negative callback and then its dismissal callback, in that order.
 */
package com.android.inputmethod.latin

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.inputmethod.latin.activity.TermsOfServiceActivity
import com.android.inputmethod.latin.util.DialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {
    @Test
    fun twoButtonDialogShowsHtmlAndReportsTheButtonThenTheDismissal() {
        // A fully set-up activity gives the dialog a window and a theme to inflate into.
        val activity = Robolectric.buildActivity(TermsOfServiceActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        DialogManager().twoButtonDialog(activity, "Title", "<b>Bold</b> text", spannedMessage = true,
            alertDialogListener = object : DialogManager.AlertDialogListener {
                override fun onNegativeButtonClicked() {
                    calls.add("negative")
                }

                override fun onDialogDismissed() {
                    calls.add("dismissed")
                }
            })
        // The test keeps no reference to the dialog, so it is taken from Robolectric's record of
        // the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text as Spanned
        assertEquals("Bold text", message.toString())
        // Positions 0 to 4 cover "Bold", so a StyleSpan there proves the <b> tag became bold
        // styling rather than being stripped.
        assertTrue(message.getSpans(0, 4, StyleSpan::class.java).isNotEmpty())
        val cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Cancel", cancel.text.toString())
        assertEquals(activity.getColor(R.color.dialog_box_text_and_control_color), cancel.currentTextColor)
        cancel.performClick()
        // Dialog dismissal is delivered through a message on the main looper, so the looper must
        // run before "dismissed" is recorded.
        idleFor(0)
        assertEquals(listOf("negative", "dismissed"), calls)
    }
}
