/*
 * Holds one phrase with its category, translation and difficulty, which defaults to beginner.
 */
package com.android.inputmethod.latin.database.entity

data class PhrasesEntity(
    val id: Int? = null,
    val category: String,
    var phrase: String,
    var translation: String,
    val difficulty: String ="beginner"
)
