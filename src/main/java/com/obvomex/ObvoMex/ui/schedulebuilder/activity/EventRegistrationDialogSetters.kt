package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import android.view.View
import com.obvomex.ObvoMex.ui.schedulebuilder.dialogs.EventRegistrationDialog

// The landing and payment screens set the thank-you dialog's texts and its Continue action with
// setter calls; EventRegistrationDialog keeps them in properties, read when the dialog is created.

fun EventRegistrationDialog.setDialogTitle(title: String) {
    dialogTitle = title
}

fun EventRegistrationDialog.setDialogMessage(message: String) {
    dialogMessage = message
}

fun EventRegistrationDialog.setOnContinueClickListener(listener: View.OnClickListener) {
    onContinueClickListener = listener
}
