package com.example.mypatheticdoglife.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.mypatheticdoglife.data.entities.Medicine
import com.example.mypatheticdoglife.data.entities.MedicineDaily
import com.example.mypatheticdoglife.viewmodel.MedicineViewModel

// Small accessors for Compose state delegates used by the medicine screen, and a callback
// that submits a new medicine draft to the view model.

private fun medicineListValue(medicineList: State<List<Medicine>>): List<Medicine> =
    medicineList.value

private fun dailyRowsValue(dailyRows: State<List<MedicineDaily>>): List<MedicineDaily> =
    dailyRows.value

private fun globalStreakValue(globalStreak: State<Int>): Int =
    globalStreak.value

/**
 * Reads intValue rather than value, so the index stays an unboxed Int.
 */
private fun selectedValue(selected: MutableIntState): Int =
    selected.intValue

/**
 * Writing the state schedules recomposition of every reader of selected.
 */
private fun setSelectedValue(selected: MutableIntState, value: Int) {
    selected.intValue = value
}

private fun setNeedsConfirmation(needsConfirmation: MutableState<Boolean>, value: Boolean) {
    needsConfirmation.value = value
}

private fun needsConfirmationValue(needsConfirmation: State<Boolean>): Boolean =
    needsConfirmation.value

private fun showConfirmDialogValue(showConfirmDialog: State<Boolean>): Boolean =
    showConfirmDialog.value

private fun setShowConfirmDialog(showConfirmDialog: MutableState<Boolean>, value: Boolean) {
    showConfirmDialog.value = value
}

private fun showAddDialogValue(showAddDialog: State<Boolean>): Boolean =
    showAddDialog.value

private fun setShowAddDialog(showAddDialog: MutableState<Boolean>, value: Boolean) {
    showAddDialog.value = value
}

private fun showDeleteDialogValue(showDeleteDialog: State<Boolean>): Boolean =
    showDeleteDialog.value

private fun setShowDeleteDialog(showDeleteDialog: MutableState<Boolean>, value: Boolean) {
    showDeleteDialog.value = value
}

private fun submitNewMedicine(
    medicineVM: MedicineViewModel,
    showAddDialog: MutableState<Boolean>,
    draft: Medicine
) {
    // The dialog is hidden before the view model call, so it closes even if addNewMedicine throws.
    setShowAddDialog(showAddDialog, false)
    // The first argument is always null here; only name, pills left, pills per day and description
    // come from the draft.
    medicineVM.addNewMedicine(
        null,
        draft.name,
        draft.pillsLeft,
        draft.pillsPerDay,
        draft.description
    )
}
