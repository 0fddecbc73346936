package com.example.mypatheticdoglife.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.mypatheticdoglife.data.entities.Medicine
import com.example.mypatheticdoglife.viewmodel.MedicineViewModel

/*************************************************
 *
 * TODAY MEDICINE LIST ITEM
 *
 *************************************************/

// composable that represents a single medicine entry in todays list
// - shows name, description, pill boxes to track daily doses
// - also has a refill button to add pills to stock
// - includes a refill dialog
// basically this is the "item row" inside todays medicine list
@Composable
fun MenuItemToday(
    medicineItem: Medicine,             // medicine object
    takenToday: Int,                    // how many pills have been taken today
    onSetTakenToday: (Int) -> Unit,     // callback to update pills taken
    medicineVM: MedicineViewModel = viewModel() // VM for streaks + refill logic
) {
    // how many total pills expected per day (pillsPerDay)
    val boxCount = medicineItem.pillsPerDay.coerceAtLeast(0)

    // clamp taken pills between 0 and max allowed
    val clampedTaken = takenToday.coerceIn(0, boxCount)

    // visual + logic: if all pills taken, item becomes "dimmed" (alpha 0.5)
    val allClicked = boxCount > 0 && clampedTaken == boxCount

    // handles whether refill dialog is shown
    var showRefillDialog by remember { mutableStateOf(false) }

    // collect streak data for all medicines (map of id -> streak count)
    val streaks by medicineVM.streaks.collectAsState()

    // get current streak for this medicine (0 until loaded)
    val streak = streaks[medicineItem.id] ?: 0

    // when the streak map updates, re-load this medicine's streak
    LaunchedEffect(streaks) {
        // Keyed on the whole streak map, this runs once when the item enters composition. It runs
        // again whenever the map changes, including changes for other medicines, so every visible
        // item reloads its own streak.
        medicineVM.loadStreak(medicineItem)
    }

    // card container style for a single medicine "row"
    // rounded corners, border, and minimum height for consistent layout
    Surface(
        modifier = Modifier
            .alpha(if (allClicked) 0.5f else 1f) // fade whole card when completed
             .border(2.dp, MaterialTheme.colorScheme.onSurface, RoundedCornerShape(12.dp))
             .heightIn(min = 75.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.tertiary,
        tonalElevation = 1.dp
    ) {
        // main row inside the card:
        // left side: medicine info + refill button
        // right side: pill boxes
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // LEFT PANEL :(
            Row(
                modifier = Modifier
                    .weight(0.7f)
                    .padding(end = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // medicine name + description
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = medicineItem.name,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = medicineItem.description,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // REFILL BUTTON!!
                // clicking this opens dialog to add pills to stock
                val interactionSource = remember { MutableInteractionSource() }
                // Uses the theme's indication, so the refill button gives the same press feedback
                // as the pill boxes.
                val indication = LocalIndication.current

                // clip comes before clickable so the press ripple stays inside the rounded corners
                // instead of spilling past the border.
                Box(
                    modifier = Modifier
                        .height(50.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .border(2.dp, MaterialTheme.colorScheme.onPrimary, RoundedCornerShape(4.dp))
                        .clickable(
                            interactionSource = interactionSource,
                            indication = indication,
                            onClick = { showRefillDialog = true }
                        )
                        .background(MaterialTheme.colorScheme.surface),
                    contentAlignment = Alignment.TopStart
                ) {
                    // contentAlignment is TopStart, but the label overrides it with align(Center),
                    // so only the label's own alignment matters.
                    Text(
                        text = "Refill",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(4.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold,
                    )

                    // shows refill popup when triggered
                    if (showRefillDialog) {
                        // The dialog sits inside the button Box, so it is composed only while
                        // showRefillDialog is true. On refill, the flag is cleared before the
                        // amount goes to the view model. hideDialog closes it without touching
                        // stock.
                        RefillDialog(
                            medicineName = medicineItem.name,
                            onRefill = { amount ->
                                showRefillDialog = false
                                // update refill stock
                                medicineVM.refillOrTakeMedicine(medicineItem, amount)
                            },
                            hideDialog = { showRefillDialog = false }
                        )
                    }
                }
            }

            // right side : pill boxes area
            // each box represents one pill
            // filled when taken, empty when not
            // clicking sets the "taken" count based on that pill
            Row(
                modifier = Modifier.weight(0.3f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Negative pillsPerDay gives zero boxes, so nothing is drawn or clickable. A
                // takenToday above pillsPerDay is clamped, so every box shows filled.
                for (i in 0 until boxCount) {
                    // Boxes fill left to right. With pillsPerDay = 3 and 1 taken, only box 0 is
                    // filled.
                    val filled = i < clampedTaken

                    // Each box remembers its own source, so pressing one box never shows press
                    // feedback on another. The remember is keyed by loop position, so if boxCount
                    // shrinks, the extra sources are dropped.
                    val interactionSource = remember { MutableInteractionSource() }
                    val indication = LocalIndication.current

                    // A click sets the count directly rather than adding or subtracting one. With
                    // 3 boxes and 1 taken, clicking box 2 reports 3 and clicking box 0 reports 0.
                    // Clicking the last filled box undoes exactly one dose. onSetTakenToday only
                    // receives values from 0 to boxCount.
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .border(2.dp, MaterialTheme.colorScheme.onSurface, RoundedCornerShape(4.dp))
                            .background(
                                if (filled) MaterialTheme.colorScheme.onPrimary
                                else MaterialTheme.colorScheme.tertiary
                            )
                            .clickable(
                                interactionSource = interactionSource,
                                indication = indication,
                                onClick = {
                                    // sets the taken pill count from the clicked pill:
                                    val newTaken =
                                        if (filled) {
                                            // if clicked filled pill, reduce to that index
                                            i
                                        } else {
                                            // if clicked empty pill, increase to next count
                                            i + 1
                                        }

                                    // reports the new taken count
                                    onSetTakenToday(newTaken)
                                }
                            )
                    )
                }
            }
        }
    }
}
