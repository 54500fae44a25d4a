/*
 * Hosts the phrase-book screens and keeps state that its fragments reach through the activity.
 * onCreate inflates the binding, installs the app bar and records whether the launch came from the
 * word notification. Fragments read and clear that flag and read the notification's word and the
 * shared phrase list through the accessors. They ask fetchDataBlock for each page of phrases.
 */
package com.android.inputmethod.latin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.inputmethod.latin.database.AppDatabase
import com.android.inputmethod.latin.database.entity.PhrasesEntity
import com.android.inputmethod.latin.databinding.ActivityPhrasesBinding
import com.android.inputmethod.latin.fragment.PhrasesFragment

/**
 * Hosts the phrase book. The loaded phrases live here, so they outlive PhrasesFragment's view.
 */
class PhrasesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPhrasesBinding
    /**
     * The same instance is handed out by getPhraseList, so whatever a fragment adds stays here
     * across its view's recreation.
     */
    private val phraseList = ArrayList<PhrasesEntity>()
    private var fromNotification = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhrasesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.mbAppBar)
        // False when the extra is absent; setFromNotification lets a fragment reset it once
        // handled.
        fromNotification = intent.getBooleanExtra("from_word_notification", false)
    }

    fun getPhraseList(): ArrayList<PhrasesEntity> = phraseList

    fun isFromNotification(): Boolean = fromNotification

    fun setFromNotification(fromNotification: Boolean) {
        this.fromNotification = fromNotification
    }

    /**
     * Null when the activity was not started with the extra.
     */
    fun getWord(): String? = intent.getStringExtra("word_of_notification")

    /** Reads one page of phrases and hands each to the shown PhrasesFragment to translate. */
    fun fetchDataBlock(categories: List<String>, page: Int) {
        // PhrasesDao runs the query synchronously on the calling thread; page counts from 0.
        val phrases = AppDatabase.getInstance(this).phrasesDao().getPhrases(categories, page)
        // The fragment sits in the nav host's child manager; if none is shown, the function
        // returns and the fetched page is discarded.
        val fragment = supportFragmentManager.findFragmentById(binding.navHostFragment.id)
            ?.childFragmentManager?.fragments?.filterIsInstance<PhrasesFragment>()?.firstOrNull()
            ?: return
        // Each phrase is passed on separately, one call per entity.
        phrases.forEach { fragment.getPhraseTranslation(it) }
    }
}
