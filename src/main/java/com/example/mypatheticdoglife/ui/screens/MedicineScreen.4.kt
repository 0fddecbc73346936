package com.example.mypatheticdoglife.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Asks before deleting. Confirm runs hideDialog and then onConfirm. Cancel, back press and tapping
 * outside run only hideDialog, so nothing is deleted that way.
 */
@Composable
private fun ConfirmDeleteDialog(
    medicineName: String,
    onConfirm: () -> Unit,
    hideDialog: () -> Unit
) {
    // The border uses the same 20dp corner radius as shape, so the outline follows the dialog's
    // rounded corners. Changing one radius without the other makes the outline and the container
    // corners disagree.
    AlertDialog(modifier = Modifier.border(2.dp, MaterialTheme.colorScheme.onPrimary, RoundedCornerShape(20.dp)),
        shape = RoundedCornerShape(20.dp),
        containerColor = MaterialTheme.colorScheme.tertiary,
        textContentColor = MaterialTheme.colorScheme.onTertiary,
        titleContentColor = MaterialTheme.colorScheme.onTertiary,
        onDismissRequest = { hideDialog() },
        title = { Text("Delete medicine") },
        text = { Text("You will delete: $medicineName") },
        confirmButton = { Button(onClick = {
            hideDialog(); onConfirm() }, enabled = true,
            colors = ButtonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = MaterialTheme.colorScheme.onSecondary,
                disabledContentColor = MaterialTheme.colorScheme.onSecondary,
            ),
            shape = RoundedCornerShape(4.dp), border = BorderStroke(2.dp, MaterialTheme.colorScheme.onPrimary)) {
            Text("Confirm")
        } },
        dismissButton = { OutlinedButton(onClick = { hideDialog() }, border = BorderStroke(2.dp, MaterialTheme.colorScheme.onPrimary),
            colors = ButtonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = MaterialTheme.colorScheme.onSecondary,
                disabledContentColor = MaterialTheme.colorScheme.onSecondary,
            ),
            shape = RoundedCornerShape(4.dp)) { Text("Cancel") } }
    )
}

/**
 * Dialog for choosing how much to refill. onRefill always receives a whole number, and an empty or
 * unparsable field is sent as 0. It is called only from the Refill button or the keyboard Done
 * action, and each is followed by hideDialog.
 */
@Composable
private fun RefillDialog(
    medicineName: String,
    onRefill: (Int) -> Unit,
    hideDialog: () -> Unit,
) {
    // Kept as text rather than Int so the field can be empty and show the "0" placeholder. Because
    // it is remembered inside this dialog, it starts empty whenever the dialog enters composition.
    var toRefillAmount by remember { mutableStateOf("") }
    
    // Back press and tapping outside call hideDialog only, so no refill is sent.
    Dialog(onDismissRequest = hideDialog,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        )
    ) {
        Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = MaterialTheme.colorScheme.tertiary
            ) {
            // Recomputed on every recomposition from the text. "" or anything toIntOrNull rejects
            // gives 0, and "12" gives 12. The +/- buttons and the Done action all work from this
            // value.
            val convertAmount = toRefillAmount.toIntOrNull() ?: 0
            Column(verticalArrangement = Arrangement.SpaceBetween) {
                // TITLE
                Column(modifier = Modifier
                    .height(120.dp)
                    .padding(12.dp),
                    verticalArrangement = Arrangement.Center) {
                    
                    Text(text = medicineName,
                        fontWeight = FontWeight.Bold, fontSize = 24.sp,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(8.dp))
                } // END COLUMN TITLE
                
                // MAIN COLUMN
                Column(modifier = Modifier
                    .height(170.dp)
                    .padding(vertical = 10.dp)
                ) {
                    Row(
                        modifier = Modifier.height(80.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        
                        // Decrement builds the string of convertAmount - 1 and passes it through
                        // validInt like typed input. From an empty field this sends "-1". If
                        // validInt returns null, the field is cleared to "", which then reads as
                        // 0.
                        MenuItemRefill(
                            onClick = { toRefillAmount = validInt("${convertAmount - 1}", comingFrom = "button") ?: ""
                            },
                            text = "-",
                            modifier = Modifier.weight(0.25f),
                        )
                        
                        // Edits that validInt rejects (null) are dropped, so the field keeps its
                        // previous text instead of showing the rejected one.
                        TextField(value = toRefillAmount,
                            // INPUT MAX 3 CHARS
                            onValueChange = {
                                val validInt = validInt(it, comingFrom = "input")
                                if (validInt != null) {
                                    toRefillAmount = validInt
                                }
                            }, singleLine = true, textStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
                            placeholder = {
                                Box(modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.Center) {
                                    Text(text = "0",
                                        fontSize = 18.sp,
                                        fontWeight = FontWeight.SemiBold)} },
                            shape = RectangleShape, colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                cursorColor = Color.Black
                            ), modifier = Modifier.weight(0.50f),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(
                                onDone = { onRefill(convertAmount); hideDialog() })
                        ) // END TEXTFIELD
                        
                        // Increment mirrors decrement: from "" it gives "1", and from "5" it gives
                        // "6". A null from validInt clears the field.
                        MenuItemRefill(
                            onClick = { toRefillAmount = validInt("${convertAmount + 1}", comingFrom = "button") ?: ""
                            },
                            text = "+",
                            modifier = Modifier.weight(0.25f),
                        )
                    } // END REFILL INCREMENT ROW
                    
                    Row(
                        modifier = Modifier
                            .height(90.dp)
                            .padding(horizontal = 45.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Button(
                            onClick = {},
                            shape = RoundedCornerShape(37.dp),
                            elevation = ButtonDefaults.buttonElevation(5.dp, pressedElevation = 4.dp),
                            colors = ButtonColors(
                                containerColor = MaterialTheme.colorScheme.onPrimary,
                                contentColor = MaterialTheme.colorScheme.onSecondary,
                                disabledContainerColor = MaterialTheme.colorScheme.onSecondary,
                                disabledContentColor = MaterialTheme.colorScheme.onSecondary,
                            )
                        ) {
                            Text(
                                text = "1 mo",
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Button(
                            onClick = {},
                            shape = RoundedCornerShape(37.dp),
                            elevation = ButtonDefaults.buttonElevation(5.dp, pressedElevation = 4.dp),
                            colors = ButtonColors(
                                containerColor = MaterialTheme.colorScheme.onPrimary,
                                contentColor = MaterialTheme.colorScheme.onSecondary,
                                disabledContainerColor = MaterialTheme.colorScheme.onSecondary,
                                disabledContentColor = MaterialTheme.colorScheme.onSecondary,
                            )
                        ) {
                            Text(
                                text = "2 mo",
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Button(
                            onClick = {},
                            shape = RoundedCornerShape(37.dp),
                            elevation = ButtonDefaults.buttonElevation(5.dp, pressedElevation = 4.dp),
                            colors = ButtonColors(
                                containerColor = MaterialTheme.colorScheme.onPrimary,
                                contentColor = MaterialTheme.colorScheme.onSecondary,
                                disabledContainerColor = MaterialTheme.colorScheme.onSecondary,
                                disabledContentColor = MaterialTheme.colorScheme.onSecondary,
                            )
                        ) {
                            Text(
                                text = "3 mo",
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                } // END MAIN COLUMN
                
                
                // BUTTON FINALIZE SECTION
                Row(
                    modifier = Modifier
                        .height(80.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Closes without calling onRefill.
                    Button(onClick = hideDialog,
                        shape = RoundedCornerShape(28.dp),
                        elevation = ButtonDefaults.buttonElevation(7.dp, pressedElevation = 5.dp),
                        colors = ButtonColors(
                            containerColor = MaterialTheme.colorScheme.onPrimary,
                            contentColor = MaterialTheme.colorScheme.onTertiary,
                            disabledContainerColor = MaterialTheme.colorScheme.onPrimary,
                            disabledContentColor = MaterialTheme.colorScheme.onPrimary
                        )
                    ) {
                        Text("Cancel", fontWeight = FontWeight.Bold, fontSize = 21.sp)
                    }
                    
                    // Parses the current text again instead of reading convertAmount. Both apply
                    // the same rule, where empty or unparsable text becomes 0, so the keyboard
                    // Done action and this button send the same amount.
                    Button(onClick = { onRefill(toRefillAmount.toIntOrNull() ?: 0)
                        hideDialog() },
                        shape = RoundedCornerShape(28.dp),
                        elevation = ButtonDefaults.buttonElevation(7.dp, pressedElevation = 5.dp),
                        colors = ButtonColors(
                            containerColor = MaterialTheme.colorScheme.onPrimary,
                            contentColor = MaterialTheme.colorScheme.onTertiary,
                            disabledContainerColor = MaterialTheme.colorScheme.onPrimary,
                            disabledContentColor = MaterialTheme.colorScheme.onPrimary
                        )
                    ) {
                        Text("Refill", fontWeight = FontWeight.Bold, fontSize = 21.sp) }
                } // END BUTTON FINALIZE SECTION
            } // END DIALOG COLUMN
        } // END SURFACE (ROOT)
    } // END DIALOG
}
