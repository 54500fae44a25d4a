/*
 * Exercises PhrasesActivity against the local translation service, which is set up before each
 * test. The list must fill in pages, 20 phrases and then 30, and each row must show phrase,
 * translation and difficulty. A row tap or a notification intent must open the detail screen, and
 * leaving early must not crash. NotificationTranslationTask itself must return text, an empty
 * string or null depending on how the request goes.
 */
package com.android.inputmethod.latin

import android.content.Intent
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.latin.activity.PhrasesActivity
import com.android.inputmethod.latin.adapter.PhrasesListAdapter
import com.android.inputmethod.latin.util.NotificationTranslationTask
import com.android.inputmethod.latin.util.TaskRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class PhrasesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun useTheServiceStandIn() = useTranslationService()

    private fun PhrasesActivity.list() = findViewById<RecyclerView>(R.id.rec_phrases)

    private fun PhrasesActivity.screen() =
        Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination!!.id

    /** Opens the phrase book and waits for its first page, translated. */
    private fun openPhraseBook(intent: Intent = Intent(app, PhrasesActivity::class.java)): PhrasesActivity {
        // Advances looper time first, then lets real time pass for the background translation
        // until the first 20 phrases are in.
        val activity = Robolectric.buildActivity(PhrasesActivity::class.java, intent).setup().get()
        idleFor(1000)
        idleUntil { activity.getPhraseList().size == 20 }
        return activity
    }

    /**
     * Works only for rows that are laid out: otherwise findViewHolderForAdapterPosition returns
     * null and the cast throws.
     */
    private fun PhrasesActivity.row(position: Int) =
        list().findViewHolderForAdapterPosition(position) as PhrasesListAdapter.ItemViewHolder

    @Test
    fun listsTranslatedPhrasesPageByPage() {
        val activity = openPhraseBook()
        // Phrases arrive already paired with the Arabic text the service returns.
        assertEquals("جيّد صباح", activity.getPhraseList().first { it.phrase == "Good morning" }.translation)
        val first = activity.getPhraseList()[0]
        assertEquals(first.phrase, activity.row(0).binding.txtPhraseLeft.text.toString())
        assertEquals(first.translation, activity.row(0).binding.txtPhraseRight.text.toString())
        assertEquals(first.difficulty, activity.row(0).binding.difficultyChip.text.toString())

        // With the language flag on, rebinding the row swaps its columns, so the translation moves
        // to the left.
        app.getSharedPreferences("keyboard_preferences", 0).edit().putBoolean("language", true).commit()
        activity.list().adapter!!.notifyItemChanged(0)
        idleFor(0)
        assertEquals(first.translation, activity.row(0).binding.txtPhraseLeft.text.toString())

        activity.findViewById<TextView>(R.id.button_load_more).performClick()
        idleFor(1000)
        // Load more appends 10 phrases, taking the count from 20 to 30.
        idleUntil { activity.list().adapter!!.itemCount == 30 }
        assertEquals(30, activity.getPhraseList().size)
    }

    @Test
    fun rowTapAndNotificationOpenThePhraseDetail() {
        val activity = openPhraseBook()
        val phrase = activity.getPhraseList()[0]
        // The tap goes to the card, which reaches the adapter's click listener and navigates to
        // the detail screen.
        activity.row(0).binding.parentCardview.performClick()
        idleFor(0)
        assertEquals(R.id.phrase_detail_fragment, activity.screen())
        assertEquals(phrase.phrase, activity.findViewById<TextView>(R.id.tv_phrase).text.toString())
        // The detail screen fills in the translation asynchronously, so the test waits for it.
        idleUntil { activity.findViewById<TextView>(R.id.tv_translation).text.toString() == phrase.translation }
        activity.onBackPressedDispatcher.onBackPressed()
        idleFor(0)
        // Coming back keeps the 20 loaded rows instead of starting over.
        assertEquals(20, activity.list().adapter!!.itemCount)

        val fromNotification = Intent(app, PhrasesActivity::class.java)
            .putExtra("from_word_notification", true).putExtra("word_of_notification", "Thank you")
        val notified = Robolectric.buildActivity(PhrasesActivity::class.java, fromNotification).setup().get()
        assertEquals(R.id.phrase_detail_fragment, notified.screen())
        assertEquals("Thank you", notified.findViewById<TextView>(R.id.tv_phrase).text.toString())
        notified.onBackPressedDispatcher.onBackPressed()
        idleFor(0)
        assertEquals(R.id.phrases_fragment, notified.screen())
    }

    @Test
    fun leavingBeforeThePageLoadsIsHarmless() {
        val crash = AtomicReference<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // An exception on a background thread would not fail the test by itself, so it is captured
        // here and asserted.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash.set(e) }
        try {
            // The activity is torn down before its first page arrives; the late result must not
            // crash anything.
            Robolectric.buildActivity(PhrasesActivity::class.java).setup().pause().stop().destroy()
            idleFor(1000)
            // Real time, so that background threads finish after the destroy.
            Thread.sleep(500)
            assertNull(crash.get())
        } finally {
            // Restores the previous handler, so other tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun translationTaskJoinsSegmentsAndFallsBack() {
        val results = mutableListOf<Any?>()
        fun translate(text: String, throwFirst: Boolean = false) = TaskRunner().executeAsync(
            NotificationTranslationTask(app, text, object : NotificationTranslationTask.iOnDataFetched {
                override fun setDataInPageWithResult(data: Any?) {
                    // With throwFirst, the listener throws on any non-empty result. The second
                    // result being "" shows the task calls the listener again with an empty string
                    // when it fails.
                    check(!throwFirst || data == "") { "listener failed" }
                    results.add(data)
                }

                override fun showProgressBar() {}

                override fun hideProgressBar() {}
            })
        )
        translate("Good morning")
        idleUntil { results.size == 1 }
        assertEquals("جيّد صباح", results[0])
        translate("Good morning", throwFirst = true)
        idleUntil { results.size == 2 }
        assertEquals("", results[1])

        // Nothing answers at this address, so the request fails and the listener receives null.
        System.setProperty(NotificationTranslationTask.SERVICE_URL_SETTING, "http://127.0.0.1:1/translate_a/")
        translate("Good morning")
        idleUntil { results.size == 3 }
        assertNull(results[2])
    }
}
