/*
 * Hands the clicked item's PhrasesEntity to whoever implements this callback.
 */
package com.android.inputmethod.latin.interfaces

import com.android.inputmethod.latin.database.entity.PhrasesEntity

interface OnPhraseAdapterItemClickListener {
    fun onAdapterItemClick(phrase: PhrasesEntity)
}
