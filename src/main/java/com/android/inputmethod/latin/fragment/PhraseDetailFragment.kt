/*
 * Phrase detail screen. It reads the phrase from its navigation arguments and shows it at once. It
 * then runs a NotificationTranslationTask on a TaskRunner, whose callback writes the result into
 * the translation view. The progress hooks are empty, so the translation view stays blank until
 * the result arrives.
 */
package com.android.inputmethod.latin.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.util.NotificationTranslationTask
import com.android.inputmethod.latin.util.TaskRunner

/**
 * Shows the "phrase" argument and, once the translation service answers, its translation.
 */
class PhraseDetailFragment : Fragment(R.layout.fragment_phrase_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        val phrase = PhraseDetailFragmentArgs.fromBundle(requireArguments()).phrase
        view.findViewById<TextView>(R.id.tv_phrase).text = phrase
        val translation = view.findViewById<TextView>(R.id.tv_translation)
        TaskRunner().executeAsync(NotificationTranslationTask(requireContext(), phrase,
            object : NotificationTranslationTask.iOnDataFetched {
                override fun setDataInPageWithResult(data: Any) {
                    // The string template turns any result into text through toString.
                    translation.text = "$data"
                }

                override fun showProgressBar() {}

                override fun hideProgressBar() {}
            }))
    }
}
