/*
 * Builds the navigation action from the phrases screen to the phrase detail screen and packs the
 * chosen phrase into the action's argument Bundle.
 */
package com.android.inputmethod.latin.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.android.inputmethod.latin.R

/**
 * The constructor is private, so the companion factory is the only way to get an action.
 */
class PhrasesFragmentDirections private constructor() {
    private data class ActionPhrasesFragmentToPhraseDetailFragment(
        val phrase: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_phrases_fragment_to_phrase_detail_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The key "phrase" is the name under which the receiving destination must read the
                // value.
                result.putString("phrase", this.phrase)
                return result
            }
    }

    companion object {
        fun actionPhrasesFragmentToPhraseDetailFragment(phrase: String): NavDirections =
            ActionPhrasesFragmentToPhraseDetailFragment(phrase)
    }
}
