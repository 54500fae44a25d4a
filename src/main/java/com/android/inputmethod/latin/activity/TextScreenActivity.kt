/*
 * Base activity that shows one string resource, chosen by each subclass's constructor argument.
 * The text appears in a padded TextView built in code, with no layout file.
 */
package com.android.inputmethod.latin.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A screen that shows one text, such as the terms of service. */
open class TextScreenActivity(private val textId: Int) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            // setPadding takes pixels, so 48 on each side is not converted for screen density.
            setPadding(48, 48, 48, 48)
            setText(textId)
        })
    }
}
