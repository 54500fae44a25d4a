/*
 * First setup screen, which must be hosted by MainActivity. Its button opens the system
 * input-method settings and starts MainActivity's polling. onResume moves on to the selection
 * screen once the keyboard is enabled, and destroying the view stops the polling.
 */
package com.android.inputmethod.latin.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.activity.MainActivity
import com.android.inputmethod.latin.util.isInputMethodEnabled
import com.google.android.material.button.MaterialButton

/**
 * Setup step 1: the user enables this keyboard in the system settings. MainActivity's handler
 * polls meanwhile and brings the app back once it is enabled.
 */
class KeyboardEnableFragment : Fragment(R.layout.fragment_setup_step) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_step).setText(R.string.enable_keyboard_text)
        view.findViewById<MaterialButton>(R.id.mb_step).apply {
            setText(R.string.enable_keyboard)
            setOnClickListener {
                // Settings open first, then polling starts, so the handler can bring the app back
                // while the user is in settings.
                startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
                (activity as MainActivity).mHandler?.startPollingImeSettings()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, including the return from settings.
        if (isInputMethodEnabled(requireContext()))
            findNavController().navigate(R.id.keyboard_selection_fragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).mHandler?.cancelPollingImeSettings()
    }
}
