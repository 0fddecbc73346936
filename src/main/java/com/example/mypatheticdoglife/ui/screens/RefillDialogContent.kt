/*
 * Shows a Compose alert dialog that asks how many units to add to a named medicine's stock. The
 * typed amount is held as text state and filtered to at most three digits. That text decides
 * whether the Refill button is enabled and what it passes on. Cancel, the back gesture and a tap
 * outside all call hideDialog. Refill only calls onRefill with the parsed number and does not call
 * hideDialog here.
 */
package com.example.mypatheticdoglife.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.mypatheticdoglife.ui.composables.medicine.QuestionLabel

@Composable
fun RefillDialogContent(
    medicineName: String,
    hideDialog: () -> Unit,
    onRefill: (Int) -> Unit
) {
    // Kept as a String rather than an Int so the field can be empty. remember keeps it across
    // recompositions. It starts as "", so Refill is disabled when the dialog opens.
    var toRefillAmount by remember { mutableStateOf("") }
    // The confirmButton slot is left empty because both action buttons are laid out inside the
    // text slot instead.
    AlertDialog(
        onDismissRequest = hideDialog,
        confirmButton = {},
        // containerColor ポイント
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        // タイトルの文字色
        titleContentColor = MaterialTheme.colorScheme.onPrimary,
        // コンテンツの文字色
        textContentColor = MaterialTheme.colorScheme.onPrimary,
        shape = RoundedCornerShape(12.dp),
        text = {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The prompt embeds medicineName as given, with no formatting or fallback for an
                // empty name.
                QuestionLabel("How many do you want to add to the $medicineName stock?")
                OutlinedTextField(
                    value = toRefillAmount,
                    onValueChange = {
                        // Accept only an empty field or up to three digits
                        if (it.isEmpty() ||
                            (it.all { c -> c.isDigit() } && it.length <= 3)
                        ) {
                            // An edit that fails the filter is simply dropped, so the field keeps
                            // its previous value. Typing "12a" leaves "12", and a fourth digit
                            // leaves "123", which caps the amount at 999. Leading zeros pass the
                            // filter, so "007" is accepted.
                            toRefillAmount = it
                        }
                    },
                    colors = TextFieldDefaults.colors(
                        focusedIndicatorColor = MaterialTheme.colorScheme.onPrimary,
                        unfocusedIndicatorColor = MaterialTheme.colorScheme.outline,
                        cursorColor = MaterialTheme.colorScheme.onPrimary,
                        unfocusedContainerColor = MaterialTheme.colorScheme.tertiary,
                        focusedContainerColor = MaterialTheme.colorScheme.tertiary,
                        focusedTextColor = MaterialTheme.colorScheme.onPrimary,
                        unfocusedTextColor = MaterialTheme.colorScheme.onPrimary,
                    )
                )
                // This 6dp adds to the Column's 10dp spacing on each side, giving 26dp between the
                // field and the button row.
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel reuses hideDialog, so it behaves like dismissing the dialog and
                    // leaves the stock untouched.
                    OutlinedButton(
                        onClick = hideDialog,
                        border = BorderStroke(2.dp, MaterialTheme.colorScheme.onPrimary),
                        colors = ButtonColors(
                            contentColor = MaterialTheme.colorScheme.onPrimary,
                            containerColor = MaterialTheme.colorScheme.primary, // ghost containerColor色の場合、 primary でもいいかも
                            disabledContainerColor = MaterialTheme.colorScheme.onSecondary,
                            disabledContentColor = MaterialTheme.colorScheme.onSecondary,
                        ),
                        shape = RoundedCornerShape(4.dp),
                    ) { Text("Cancel") }
                    Spacer(modifier = Modifier.width(10.dp))
                    // The border colour and the enabled flag use the same test on
                    // toRefillAmount.toIntOrNull(). "" gives null and "000" gives 0, and both
                    // disable the button with an outline border. "5" gives 5, which enables it
                    // with an onPrimary border. When enabled the value is 1 to 999. The ?: 0 in
                    // onClick only satisfies the Int parameter, since null text leaves the button
                    // disabled.
                    OutlinedButton(
                        border = BorderStroke(
                            2.dp,
                            if (toRefillAmount.toIntOrNull() == 0 || toRefillAmount.toIntOrNull() == null) {
                                MaterialTheme.colorScheme.outline
                            } else {
                                MaterialTheme.colorScheme.onPrimary
                            }
                        ),
                        onClick = { onRefill(toRefillAmount.toIntOrNull() ?: 0) },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonColors(
                            contentColor = MaterialTheme.colorScheme.onPrimary,
                            containerColor = MaterialTheme.colorScheme.primary, // ghost containerColor色の場合、 primary でもいいかも
                            disabledContainerColor = MaterialTheme.colorScheme.tertiary,
                            disabledContentColor = MaterialTheme.colorScheme.outline,
                        ),
                        enabled = toRefillAmount.toIntOrNull() != 0 && toRefillAmount.toIntOrNull() != null
                    ) {
                        Text(
                            text = "Refill",
                        )
                    }
                }
            }
        }
    )
}
