/*
 * Carries the single required phrase string between navigation destinations, writing it under the
 * key "phrase" to a Bundle or a SavedStateHandle and reading it back from either. Both readers
 * throw IllegalArgumentException on a missing key or a null value instead of building an instance,
 * so the property is non-null whenever construction succeeds.
 */
package com.android.inputmethod.latin.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class PhraseDetailFragmentArgs(
  val phrase: String,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phrase", this.phrase)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("phrase", this.phrase)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PhraseDetailFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read from it.
      bundle.classLoader = PhraseDetailFragmentArgs::class.java.classLoader
      val __phrase : String?
      if (bundle.containsKey("phrase")) {
        __phrase = bundle.getString("phrase")
        // A present key can still hold null, so presence and non-null are checked separately.
        if (__phrase == null) {
          throw IllegalArgumentException("Argument \"phrase\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phrase\" is missing and does not have an android:defaultValue")
      }
      return PhraseDetailFragmentArgs(__phrase)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PhraseDetailFragmentArgs {
      val __phrase : String?
      if (savedStateHandle.contains("phrase")) {
        __phrase = savedStateHandle["phrase"]
        if (__phrase == null) {
          throw IllegalArgumentException("Argument \"phrase\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phrase\" is missing and does not have an android:defaultValue")
      }
      return PhraseDetailFragmentArgs(__phrase)
    }
  }
}
