/*
 * Reads PhrasesEntity rows from the phrases table of the database it is given. Both queries go
 * through query, which turns every cursor row into an entity with toEntity and closes the cursor.
 */
package com.android.inputmethod.latin.database.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.android.inputmethod.latin.database.entity.PhrasesEntity

class PhrasesDao(private val db: SQLiteDatabase) {

    /**
     * first() throws NoSuchElementException when the table is empty.
     */
    fun getRandomPhrase(): PhrasesEntity =
        query("SELECT * FROM phrases ORDER BY RANDOM() LIMIT 1", emptyArray()).first()

    /** Page [page] (from 0) of the phrases in [categories], PAGE_SIZE at a time, in id order. */
    fun getPhrases(categories: List<String>, page: Int): List<PhrasesEntity> {
        // One ? per category, e.g. two categories give "?,?".
        val placeholders = categories.joinToString(",") { "?" }
        return query(
            "SELECT * FROM phrases WHERE category IN ($placeholders) ORDER BY id LIMIT ? OFFSET ?",
            (categories + PAGE_SIZE.toString() + (page * PAGE_SIZE).toString()).toTypedArray()
        )
    }

    private fun query(sql: String, args: Array<String>): List<PhrasesEntity> =
        db.rawQuery(sql, args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toEntity() else null }.toList()
        }

    /**
     * Columns are found by name, so table column order doesn't matter; a missing column throws.
     */
    private fun Cursor.toEntity() = PhrasesEntity(
        getInt(getColumnIndexOrThrow("id")),
        getString(getColumnIndexOrThrow("category")),
        getString(getColumnIndexOrThrow("phrase")),
        getString(getColumnIndexOrThrow("translation")),
        getString(getColumnIndexOrThrow("difficulty"))
    )

    companion object {
        const val PAGE_SIZE = 20
    }
}
