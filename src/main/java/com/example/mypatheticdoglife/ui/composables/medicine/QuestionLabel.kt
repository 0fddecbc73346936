/*
 * Shows a question in bold body-large text of the current MaterialTheme; AddMedicineDialog puts
 * one over each field.
 */
package com.example.mypatheticdoglife.ui.composables.medicine

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The question shown over a dialog's text field.
 */
@Composable
fun QuestionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyLarge,
        fontWeight = FontWeight.Bold
    )
}
