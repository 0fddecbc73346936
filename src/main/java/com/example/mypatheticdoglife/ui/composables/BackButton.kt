/*
 * Draws a back arrow that pops the NavController's back stack, either at once or after a
 * confirming AlertDialog. BackButton holds a remembered showDialog flag. With needsConfirmation a
 * tap only sets that flag, and while it is true BackConfirmDialog is composed with an onDismiss
 * that clears it. BackConfirmText carries the four dialog strings, so a caller can replace any of
 * them and keep the defaults for the rest.
 */
package com.example.mypatheticdoglife.ui.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * The texts of the dialog that asks before a page is left.
 */
data class BackConfirmText(
    val popUpTitle: String = "Are you sure you want to leave?",
    val popUpText: String = "",
    val leavePageTitle: String = "Leave",
    val stayOnPageTitle: String = "Stay"
)

/**
 * Asks before leaving: the leave button closes the dialog and goes back, the stay button and a
 * dismiss only close it.
 */
@Composable
fun BackConfirmDialog(
    backConfirmText: BackConfirmText,
    onDismiss: () -> Unit,
    nav: NavController
) {
    /**
     * Leave runs onDismiss before popBackStack, so the caller's flag is cleared as well. Stay and
     * a tap outside run onDismiss alone and leave the back stack untouched.
     */
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(backConfirmText.popUpTitle) },
        text = { Text(backConfirmText.popUpText) },
        confirmButton = {
            Button(
                onClick = {
                    onDismiss()
                    nav.popBackStack()
                },
                shape = RoundedCornerShape(4.dp)
            ) { Text(backConfirmText.leavePageTitle) }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                border = BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface),
                shape = RoundedCornerShape(4.dp)
            ) { Text(backConfirmText.stayOnPageTitle) }
        }
    )
}

/**
 * Goes back at once, or, while needsConfirmation is true, asks first through BackConfirmDialog.
 */
@Composable
fun BackButton(
    nav: NavController,
    modifier: Modifier = Modifier,
    needsConfirmation: Boolean = false,
    backConfirmationText: BackConfirmText = BackConfirmText()
) {
    // Kept per BackButton in the composition, so it survives recomposition; only the tap and the
    // dialog's onDismiss change it.
    var showDialog by remember { mutableStateOf(false) }
    IconButton(
        onClick = { if (needsConfirmation) showDialog = true else nav.popBackStack() },
        modifier = modifier
    ) {
        // MainScreenTest and MedicineTest find this button by its "Back" description.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
    if (showDialog) {
        // needsConfirmation is read only at tap time: if it turns false while the dialog is open,
        // the dialog stays until it is dismissed.
        BackConfirmDialog(backConfirmationText, onDismiss = { showDialog = false }, nav = nav)
    }
}
