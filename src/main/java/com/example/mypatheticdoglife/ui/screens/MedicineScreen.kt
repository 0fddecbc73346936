package com.example.mypatheticdoglife.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.mypatheticdoglife.R
import com.example.mypatheticdoglife.ui.composables.BackButton
import com.example.mypatheticdoglife.ui.composables.BackConfirmText
import com.example.mypatheticdoglife.ui.composables.CategoryMenu
import com.example.mypatheticdoglife.ui.composables.medicine.AddMedicineDialog
import com.example.mypatheticdoglife.viewmodel.MedicineViewModel
import java.time.LocalDate

/**
 * ISO-8601 "yyyy-MM-dd" from the system clock and default time zone, so the device's zone decides
 * when "today" rolls over.
 */
fun todayString() = LocalDate.now().toString()

@Composable
fun MedicineScreen(nav: NavController, medicineVM: MedicineViewModel = viewModel()) {

    // Read again on every recomposition, so after midnight the next recomposition queries a new
    // day's rows.
    val today = todayString()

    val medicineList by medicineVM.medicineList.collectAsState(initial = emptyList())
    // collectAsState restarts collection whenever it gets a different Flow instance, so this
    // depends on what medicineDailyList returns for the same date.
    val dailyRows by medicineVM
        .medicineDailyList(today)
        .collectAsState(initial = emptyList())

    // Rebuilt only when dailyRows changes. associate keeps the last row for a duplicate
    // medicineId, and medicines with no row for today are absent from the map.
    val takenMap = remember(dailyRows) {
        dailyRows.associate { it.medicineId to it.taken }
    }

    // UI-only states
    val todayListState = rememberLazyListState()
    // Both list states live at screen level so the auto-scroll effect can reach whichever list is
    // shown.
    val stockListState = rememberLazyListState()
    // The no-argument collectAsState needs a StateFlow, whose current value is the first value
    // shown.
    val globalStreak by medicineVM.globalStreak.collectAsState()

    var selectedTab by remember { mutableIntStateOf(0) }
    var needsConfirmation by remember { mutableStateOf(false) }
    var showConfirmDialog by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // While disabled, system back is not intercepted here and falls through to the normal back
    // handling.
    BackHandler(enabled = needsConfirmation) {
        showConfirmDialog = true
    }

    // Composed only while the flag is set. Confirm adds the medicine before clearing the flag, and
    // dismiss just clears it.
    if (showAddDialog) {
        AddMedicineDialog(
            onDismiss = { showAddDialog = false },
            onConfirm = { medicine ->
                medicineVM.addMedicine(medicine)
                showAddDialog = false
            }
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 0.dp),
        contentAlignment = Alignment.TopStart
    ){
        BackButton(
            nav = nav,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(12.dp),
            text = BackConfirmText()
        )

        OutlinedButton(
            colors = ButtonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = MaterialTheme.colorScheme.onSecondary,
                disabledContentColor = MaterialTheme.colorScheme.onSecondary
            ),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(12.dp)
                .height(50.dp),
            onClick = { showAddDialog = true },
            shape = RoundedCornerShape(4.dp),
            border = BorderStroke(width = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
        ){ }

        Image(
            painter = painterResource(id = R.drawable.pillbox),
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .size(500.dp)
                .align(Alignment.TopCenter)
        )

        // Index order here must match the selectedTab checks below: 0 is Today, 1 is Stock and 2
        // is Streak.
        CategoryMenu(
            categories = listOf("Today", "Stock", "Streak"),
            selectedIndex = selectedTab,
            onSelectedIndexChange = { selectedTab = it },
            extraOffset = 320,
            modifier = Modifier.align(Alignment.BottomCenter)
        ) {

            /* ---------- AUTO SCROLL EFFECT ---------- */
            LaunchedEffect(medicineList.size, selectedTab) {
                // Restarts whenever a medicine is added or removed or the tab changes. An empty
                // list has no rows to scroll to.
                if (medicineList.isEmpty())
                    return@LaunchedEffect

                val listState =
                    if (selectedTab == 0) todayListState else stockListState

                // Scroll the shown tab's list back to the top
                listState.scrollToItem(0)
            }


            /* ---------- TODAY TAB ---------- */
            if (selectedTab == 0) {
                LazyColumn(
                    state = todayListState, // TODAY STATE
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.padding(8.dp)
                ) {
                    // Keys tie each row's state to its medicine across inserts and reorders. Ids
                    // must be unique, because LazyColumn rejects duplicate keys.
                    items(
                        medicineList,
                        key = { it.id }
                    ) { medicine ->
                        TodayItem(
                            medicine = medicine,
                            takenMap = takenMap,
                            medicineVM = medicineVM,
                            today = today
                        )
                    }
                }
            }
            /* ---------- STOCK TAB ---------- */

            if (selectedTab == 1) {
                LazyColumn(
                    state = stockListState, // STOCK STATE
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.padding(8.dp)
                ) {
                    // Uses the same id keys as the Today list, so the same uniqueness rule
                    // applies.
                    items(
                        medicineList,
                        key = { it.id }
                    ) { medicine ->
                        StockItem(
                            medicine = medicine
                        )
                    }
                }
            }
            /* ---------- STREAK TAB ---------- */

            if (selectedTab == 2) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "Current streak",
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            text = "${globalStreak}",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.displayLarge
                        )
                        Text(
                            text = "days of taking all pills",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }


    }
}
