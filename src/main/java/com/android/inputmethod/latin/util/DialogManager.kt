/*
 * Shows a Material confirmation dialog with a positive and a negative button, and routes clicks
 * and dismissal to an optional listener. twoButtonDialog builds the dialog and can render the
 * title and message from HTML through getHtmlSpannedText. It shows the dialog and only then
 * recolours the buttons with applyThemeColorOnDialogButtons.
 */
package com.android.inputmethod.latin.util

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import com.android.inputmethod.latin.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DialogManager {
    /**
     * Every callback has an empty default, so an implementer overrides only what it needs.
     * twoButtonDialog never calls onNeutralButtonClicked.
     */
    interface AlertDialogListener {
        fun onNeutralButtonClicked() {}
        fun onPositiveButtonClicked() {}
        fun onNegativeButtonClicked() {}

        fun onDialogDismissed() {}
    }

    fun twoButtonDialog(
        context: Context,
        title: String,
        message: String,
        spannedMessage: Boolean = false,
        spannedTitle: Boolean = false,
        positiveButtonText: String = context.getString(R.string.ok),
        negativeButtonText: String = context.getString(R.string.cancel),
        alertDialogListener: AlertDialogListener? = null

    ) {
        // A click fires the button callback first and then dismiss, which triggers
        // onDialogDismissed. A listener therefore sees both calls, in that order. With a null
        // listener the dialog still closes.
        val builder: MaterialAlertDialogBuilder =
            MaterialAlertDialogBuilder(context)
                .setPositiveButton(positiveButtonText) { dialog, _ ->
                    alertDialogListener?.onPositiveButtonClicked()
                    dialog?.dismiss()
                }
                .setNegativeButton(negativeButtonText) { dialog, _ ->
                    alertDialogListener?.onNegativeButtonClicked()
                    dialog.dismiss()
                }

        // Each flag chooses independently between plain text and HTML rendering.
        if (spannedTitle)
            builder.setTitle(getHtmlSpannedText(title))
        else
            builder.setTitle(title)

        if (spannedMessage)
            builder.setMessage(getHtmlSpannedText(message))
        else {
            builder.setMessage(message)
        }
        val alertDialog: AlertDialog = builder.create()
        // This also fires when the dialog closes by back press or an outside touch, where no
        // button callback comes first.
        alertDialog.setOnDismissListener {
            alertDialogListener?.onDialogDismissed()
        }
        alertDialog.show()
        // The buttons are taken from the shown dialog, so this recolouring is placed after show.
        applyThemeColorOnDialogButtons(alertDialog)

    }

    private fun getHtmlSpannedText(message: String): Spanned {
        // On API 24 and later, FROM_HTML_MODE_LEGACY keeps the same block spacing as the
        // single-argument call used on older versions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                message,
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(message)
        }
    }

    private fun applyThemeColorOnDialogButtons(
        alertDialog: AlertDialog,
        color: Int = R.color.dialog_box_text_and_control_color
    ) {
        val context = alertDialog.context
        // color is a colour resource ID, resolved here against the dialog's own context.
        val colorValue = context.getColor(color)
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorValue)
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorValue)
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(colorValue)
    }
}
