package com.example.mypatheticdoglife.ui.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * `CategoryMenu`:
 * - Tab bar "cartellina" (multi-tab) + container che cambia contenuto in base alla tab selezionata.
 * - Controllabile dall'esterno: il chiamante gestisce {selectedIndex} e {onCategorySelected}.
 *
 * Parametri:
 * @param categories: lista con i titoli delle tab (es. ["Food","Health","Stats"])
 * @param selectedIndex: indice della tab attiva
 * @param onCategorySelected: callback quando l'utente seleziona una tab
 * @param minHeight: altezza minima del container contenuti, in dp
 * @param content: contenuto mostrato nel container, in base alla tab
 *
 * Esempio di utilizzo:
 *
 * var tab by rememberSaveable { mutableIntStateOf(0) }
 * CategoryMenu(
 *   categories = listOf("Food", "Health", "Stats"),
 *   selectedIndex = tab,
 *   onCategorySelected = { tab = it },
 *   modifier = Modifier
 * ) {
 *   when (tab) {
 *     0 -> { Text("Contenuto Food") }
 *     1 -> { Text("Contenuto Health") }
 *     else -> { Text("Contenuto Stats") }
 *   }
 * }
 *
 */
@Composable
fun CategoryMenu(
    categories: List<String>,
    selectedIndex: Int,
    onCategorySelected: (Int) -> Unit,
    minHeight: Int = 0,
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier is required and always widened to full width.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Riga di tab
        Row(verticalAlignment = Alignment.Bottom) {
            // One tab per title, in list order; the callback receives that position. If
            // selectedIndex matches no position, no tab is drawn as selected. An empty list draws
            // only the container.
            categories.forEachIndexed { index, title ->
                MenuTab(
                    text = title,
                    selected = index == selectedIndex,
                    onClick = { onCategorySelected(index) },
                    modifier = Modifier.offset(x = if(index == 0) 0.dp else (-2).dp, y = 2.dp)
                )
            }
        }

        // Container contenuti
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = minHeight.dp, max = 320.dp)
                .border(2.dp, MaterialTheme.colorScheme.onPrimary, shape = RoundedCornerShape(topEnd = 20.dp)),
            shape = RoundedCornerShape(topEnd = 20.dp),
            tonalElevation = 4.dp
        ) {
            // Slot unico: l'utente usa when(selectedIndex) per scegliere cosa disegnare
            content()
        }
    }
}

/** Una singola tab “cartellina” con forma arrotondata in alto. */
@Composable
private fun MenuTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Only the top corners are rounded, so the bottom edge sits flat on the container.
    val shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)

    // Remembered so the same interaction source survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Clipping before clickable keeps the press indication inside the rounded tab shape.
    Surface(
        modifier = modifier.
        clip(shape).
        clickable(interactionSource, LocalIndication.current, onClick = onClick),
        shape = shape,
        color = MaterialTheme.colorScheme.onSurface,
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.onPrimary)
    ) {
        Box(
            modifier = Modifier
                .padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            // The selected tab differs only by its larger text style; colours and border stay the
            // same.
            val textStyle =
                if(selected)
                    MaterialTheme.typography.bodyLarge
                else
                    MaterialTheme.typography.bodySmall
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onPrimary,
                style = textStyle, fontWeight = FontWeight.Bold
            )
        }
    }
}
