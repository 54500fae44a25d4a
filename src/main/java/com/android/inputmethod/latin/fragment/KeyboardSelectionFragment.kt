/*
 * Second setup screen. Its button opens the system input-method picker, and the screen moves on
 * once this keyboard is selected. The check runs on resume and whenever the window regains focus
 * after the picker closes. Moving on clears the host's firstRun flag, so the host must be
 * MainActivity.
 */
package com.android.inputmethod.latin.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.activity.MainActivity
import com.android.inputmethod.latin.util.isInputMethodSelected
import com.google.android.material.button.MaterialButton

/**
 * Setup step 2: the user picks this keyboard in the system input-method picker, which ends the
 * first run.
 */
class KeyboardSelectionFragment : Fragment(R.layout.fragment_setup_step) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_step).setText(R.string.select_keyboard_text)
        view.findViewById<MaterialButton>(R.id.mb_step).apply {
            setText(R.string.select_keyboard)
            setOnClickListener {
                // The picker shows over this screen, so onResume does not run again when it
                // closes.
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showInputMethodPicker()
            }
        }
        // The picker is a dialog over this screen: its closing gives the window focus back.
        view.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus -> if (hasFocus) moveOnWhenSelected() }
    }

    override fun onResume() {
        super.onResume()
        moveOnWhenSelected()
    }

    private fun moveOnWhenSelected() {
        // The isResumed guard stops a focus change while the fragment is paused or stopped from
        // navigating.
        if (isResumed && isInputMethodSelected(requireContext())) {
            (activity as MainActivity).getKeyboardPreferences().firstRun = false
            findNavController().navigate(R.id.speak_and_translate_fragment)
        }
    }
}
