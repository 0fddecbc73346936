/*
 * Collects a medicine's fields as text, checks them and hands a Medicine to the caller. Each field
 * is a remembered string, seeded from the medicine given for editing. The two number fields take a
 * new value only when validInt returns it, which keeps them to at most three digits. canSave is
 * recomputed from name and dose on every recomposition and enables Save, whose click builds the
 * Medicine and calls addMedicine. Save does not call hideDialog; only Cancel and a dismiss request
 * run it.
 */
package com.example.mypatheticdoglife.ui.composables.medicine

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.mypatheticdoglife.data.entities.Medicine

/**
 * Gives text back when it is a whole number of at most 3 digits, else null. An empty text passes
 * only while typing (comingFrom = "input"), so that a field can be cleared.
 */
fun validInt(text: String, comingFrom: String): String? = when {
    // An empty text from any other source gives null: validInt("", "input") is "", but
    // validInt("", "x") is null.
    text.isEmpty() -> if (comingFrom == "input") text else null
    // Caps values at 999. "007" passes, while "1234" and "12a" give null, so the field keeps what
    // it had, as MedicineTest checks with "0".
    text.length <= 3 && text.all { it.isDigit() } -> text
    else -> null
}

/**
 * Asks for a medicine's name, pills left, pills per day and description. A given medicine means
 * edit: its fields come filled in and its id goes back with the changes. addMedicine gets the
 * result; hideDialog closes without it.
 */
@Composable
fun AddMedicineDialog(
    hideDialog: () -> Unit,
    medicine: Medicine? = null,
    addMedicine: (Medicine) -> Unit
) {
    // remember has no key, so the fields are seeded from medicine only when the dialog first
    // composes; a different medicine passed while the dialog stays shown leaves them as they are.
    var name by remember { mutableStateOf(medicine?.name ?: "") }
    // Numbers stay strings so a field can be empty while typing; they are parsed only when Save is
    // clicked.
    var pillsLeft by remember { mutableStateOf(medicine?.pillsLeft?.toString() ?: "") }
    var pillsPerDay by remember { mutableStateOf(medicine?.pillsPerDay?.toString() ?: "") }
    var description by remember { mutableStateOf(medicine?.description ?: "") }
    // A name, and a nonzero dose, since the Stock row divides by it.
    val canSave = name.isNotBlank() && (pillsPerDay.toIntOrNull() ?: 0) != 0
    // Cancel is always enabled, so the disabled colours only ever show on Save while canSave is
    // false.
    val buttonColors = ButtonColors(
        contentColor = MaterialTheme.colorScheme.onPrimary,
        containerColor = MaterialTheme.colorScheme.primary,
        disabledContainerColor = MaterialTheme.colorScheme.tertiary,
        disabledContentColor = MaterialTheme.colorScheme.outline,
    )

    // confirmButton is empty; Cancel and Save sit at the end of the scrolling column, so they
    // scroll with the fields.
    AlertDialog(
        onDismissRequest = hideDialog,
        confirmButton = {},
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        titleContentColor = MaterialTheme.colorScheme.onPrimary,
        textContentColor = MaterialTheme.colorScheme.onPrimary,
        shape = RoundedCornerShape(12.dp),
        text = {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                QuestionLabel("Name")
                OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true)
                QuestionLabel("Pills left")
                // A rejected edit assigns nothing, so the field redraws with its previous text.
                OutlinedTextField(
                    value = pillsLeft,
                    onValueChange = { validInt(it, comingFrom = "input")?.let { pillsLeft = it } },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                QuestionLabel("Pills per day")
                OutlinedTextField(
                    value = pillsPerDay,
                    onValueChange = { validInt(it, comingFrom = "input")?.let { pillsPerDay = it } },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                QuestionLabel("Description")
                OutlinedTextField(value = description, onValueChange = { description = it })
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    OutlinedButton(
                        onClick = hideDialog,
                        border = BorderStroke(2.dp, MaterialTheme.colorScheme.onPrimary),
                        colors = buttonColors,
                        shape = RoundedCornerShape(4.dp),
                    ) { Text("Cancel") }
                    Spacer(modifier = Modifier.width(10.dp))
                    // Save is enabled only when pillsPerDay parses to a nonzero number, so the
                    // toInt() here does not throw, and a blank pills-left becomes 0. The id is the
                    // edited medicine's, or 0 for a new one. For example, name "Iron", pills left
                    // "" and per day "3" give Medicine(0, "Iron", 0, 3, description).
                    OutlinedButton(
                        onClick = {
                            addMedicine(
                                Medicine(
                                    id = medicine?.id ?: 0,
                                    name = name,
                                    pillsLeft = pillsLeft.toIntOrNull() ?: 0,
                                    pillsPerDay = pillsPerDay.toInt(),
                                    description = description
                                )
                            )
                        },
                        border = BorderStroke(
                            2.dp,
                            if (canSave) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.outline
                        ),
                        colors = buttonColors,
                        shape = RoundedCornerShape(8.dp),
                        enabled = canSave
                    ) { Text("Save") }
                }
            }
        }
    )
}
