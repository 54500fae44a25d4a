/*
 * Singleton SQLiteOpenHelper for phrases.db. The first time the database is opened, onCreate
 * creates the table and inserts one row for each nonblank line of the raw phrases file, with an
 * empty translation. phrasesDao gives callers a PhrasesDao over the readable database. With
 * version 1 and an empty onUpgrade, existing data is never migrated.
 */
package com.android.inputmethod.latin.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.database.dao.PhrasesDao

/**
 * The phrase book: one phrases table, filled on creation from res/raw/phrases.txt
 * (category|difficulty|phrase a line). Translations are fetched when shown, so none are stored.
 */
class AppDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "phrases.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE phrases (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT NOT NULL, " +
                    "phrase TEXT NOT NULL, translation TEXT NOT NULL, difficulty TEXT NOT NULL)"
        )
        // useLines reads lazily and closes the reader when the block ends.
        context.resources.openRawResource(R.raw.phrases).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.forEach { line ->
                val (category, difficulty, phrase) = line.split("|")
                val values = ContentValues()
                values.put("category", category)
                values.put("phrase", phrase)
                // An empty string, since the column is NOT NULL.
                values.put("translation", "")
                values.put("difficulty", difficulty)
                // SQLiteOpenHelper runs onCreate in a transaction, so the table and all inserts
                // commit together.
                db.insert("phrases", null, values)
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * The first call opens the database, running onCreate if the file is new.
     */
    fun phrasesDao() = PhrasesDao(readableDatabase)

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // Double-checked locking on a @Volatile field builds one instance; applicationContext
        // keeps the singleton from holding an activity.
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: AppDatabase(context.applicationContext).also { instance = it }
            }
    }
}
