package com.example.mypatheticdoglife.ui.screens

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.mypatheticdoglife.data.entities.Medicine
import com.example.mypatheticdoglife.ui.composables.medicine.AddMedicineDialog
import com.example.mypatheticdoglife.viewmodel.MedicineViewModel

/**
 * One medicine row showing remaining stock, with Edit and Delete buttons that open dialogs. The
 * view model defaults to the one scoped to the nearest ViewModelStoreOwner, so rows on the same
 * screen share it.
 */
@Composable
fun MenuItemStock(
    medicineItem: Medicine,

    medicineVM: MedicineViewModel = viewModel()
) {
    // Calculate days left from pills left and pills per day
    val daysLeft = medicineItem.pillsLeft / medicineItem.pillsPerDay

    /**
     * Display mode mask for this medicine, kept across recreation per medicine id.
     */
    val clickedMaskDelegate = rememberSaveable(medicineItem.id) { mutableIntStateOf(0) }

    // Plain remember, not rememberSaveable, so an open dialog closes again when the activity is
    // recreated.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showRefillDialog = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }

    // Card / Surface containing the overall row for medicine information
    Surface(
        modifier = Modifier
            .border(
                2.dp,
                MaterialTheme.colorScheme.onSurface,
                RoundedCornerShape(12.dp)
            )
            .heightIn(min = 75.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.tertiary

    ) {
        // The inner Row is this Row's only child, so its weight gives it all of the remaining
        // width, not a 70% share.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {

            // Row for about 70% of the outer Row's width: name, description, pills left, days left and the buttons
            Row(
                modifier = Modifier
                    .weight(0.7f)
                    .padding(end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Column of the medicine name and description
                Column(
                    modifier = Modifier
                        .weight(1.0f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {

                    // Name
                    Text(
                        text = medicineItem.name,
                        fontWeight = FontWeight.Bold
                    )
                    // Description
                    Text(
                        text = medicineItem.description,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Weighted children are measured after the fixed-width spacers and buttons. This
                // column and the name column then split the leftover width equally (1.0 to 1.0).
                Column(
                    modifier = Modifier.weight(1.0f),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = buildAnnotatedString {
                            pushStyle(
                                SpanStyle(
                                    fontWeight = FontWeight.Bold,
                                )
                            )
                            append("${medicineItem.pillsLeft}")
                            // pop() must come before the suffix so that only the number is bold.
                            pop()
                            append(" pills left")
                        },
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = buildAnnotatedString {
                            pushStyle(
                                SpanStyle(
                                    fontWeight = FontWeight.Bold,
                                )
                            )
                            // daysLeft is recomputed on each composition from the item passed in,
                            // so it follows the current pillsLeft and pillsPerDay.
                            append("$daysLeft")
                            pop()
                            append(" days left")
                        },
                        style = MaterialTheme.typography.bodyMedium
                    )
                }


                Spacer(Modifier.width(12.dp))
                // Edit button, for the Edit Dialog to show up
                Box(
                    modifier = Modifier
                        .height(50.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .border(
                            2.dp,
                            MaterialTheme.colorScheme.onPrimary,
                            RoundedCornerShape(4.dp)
                        )
                        .width(65.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = LocalIndication.current,
                            onClick = {
                                showEditDialog.value = true
                            }
                        )
                        .background(MaterialTheme.colorScheme.surface),
                    contentAlignment = Alignment.TopStart
                ) {
                    // align(Center) on the Text overrides the Box's TopStart contentAlignment for
                    // this child.
                    Text(
                        "Edit",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(4.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold
                    )

                    if (showEditDialog.value) {
                        // Saving hides the dialog first, then passes medicineItem.id with the
                        // edited fields. The row's own id is sent, not anything taken from
                        // newMedicine.
                        AddMedicineDialog(
                            hideDialog = { showEditDialog.value = false },
                            medicine = medicineItem,
                            addMedicine = { newMedicine ->
                                showEditDialog.value = false
                                medicineVM.addNewMedicine(
                                    medicineItem.id,
                                    newMedicine.name,
                                    newMedicine.pillsLeft,
                                    newMedicine.pillsPerDay,
                                    newMedicine.description,
                                )
                            }
                        )
                    }
                }
                // Unlike the Edit box, the Delete box has no fixed width, so it sizes to its text
                // plus padding.
                Spacer(Modifier.width(8.dp))
                // Show delete dialog if user presses this
                Box(
                    modifier = Modifier
                        .height(50.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .border(
                            2.dp,
                            MaterialTheme.colorScheme.onPrimary,
                            RoundedCornerShape(4.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = LocalIndication.current,
                            onClick = {
                                showDeleteDialog.value = true
                            }
                        )
                        .background(MaterialTheme.colorScheme.surface),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        "Delete",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(4.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                    if (showDeleteDialog.value)
                        // The confirm callback only calls removeMedicine. showDeleteDialog is
                        // cleared only by the second callback.
                        ConfirmDeleteDialog(
                            medicineItem.name,
                            { medicineVM.removeMedicine(medicineItem) },
                            { showDeleteDialog.value = false }
                        )
                }
            }
        }
    }
}
