/*
 * Renders the medicine tracker screen: a pill-box image under a three-tab menu. The Today tab
 * lists each medicine with tappable dose boxes and a Refill button, the Stock tab lists stock with
 * Edit and Delete buttons, and the Streak tab shows one number. MedicineScreen collects the
 * medicine list, today's daily rows and the global streak from MedicineViewModel as Compose state,
 * and turns the daily rows into a medicine-id to taken-count map that feeds each MenuItemToday
 * row. Every user change leaves through a view-model call (setTakenToday, refillOrTakeMedicine,
 * addNewMedicine, removeMedicine), and the new values return through the collected flows, so the
 * row composables hold only dialog visibility. Dialogs open when a remembered Boolean state is set
 * to true, and their callbacks set it back to false.
 */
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import com.example.mypatheticdoglife.ui.composables.medicine.validInt
import com.example.mypatheticdoglife.viewmodel.MedicineViewModel
import java.time.LocalDate
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import com.example.mypatheticdoglife.data.entities.Medicine
import com.example.mypatheticdoglife.data.entities.MedicineDaily
import androidx.compose.ui.draw.alpha
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Uses LocalDate.now() in the system default time zone and returns its ISO text (year, month and
 * day joined by hyphens); this string is the key for the daily-row query and for setTakenToday.
 */
fun todayString() = LocalDate.now().toString()

/**
 * Screen root: reads the view model's flows, holds tab and dialog state, and stacks the back
 * button, Add button, image and CategoryMenu in one full-size Box; it recomposes whenever any
 * collected flow emits.
 */
@Composable
fun MedicineScreen(nav: NavController, medicineVM: MedicineViewModel = viewModel()) {

    // Recomputed on every recomposition, so after midnight the next recomposition queries and
    // writes under the new date rather than the one the screen opened with.
    val today = todayString()

    // The initial empty list means the first frames show no rows until the flow emits; the
    // auto-scroll effect returns early in that case.
    val medicineList by medicineVM.medicineList.collectAsState(initial = emptyList())
    // Today's per-medicine rows, each read below only for medicineId and its taken count.
    val dailyRows by medicineVM
        .medicineDailyList(today)
        .collectAsState(initial = emptyList())

    // Rebuilt only when dailyRows changes, because it is the remember key. associate keeps the
    // last row when two rows share a medicineId, and a medicine with no row today is absent from
    // the map and read as 0 further down.
    val takenMap = remember(dailyRows) {
        dailyRows.associate { it.medicineId to it.taken }
    }

    // UI-only states
    val todayListState = rememberLazyListState()
    // Each list tab has its own LazyListState, remembered at screen level rather than inside the
    // tab branches, so each keeps its scroll position when the user switches tabs.
    val stockListState = rememberLazyListState()
    // Collected without an initial value, which collectAsState allows only for a StateFlow, so the
    // flow's current value is shown from the first frame.
    val globalStreak by medicineVM.globalStreak.collectAsState()

    // Index into the CategoryMenu list below: 0 is Today, 1 is Stock, 2 is Streak.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Gates the BackHandler; while it is false the back press reaches the normal navigation
    // handling.
    var needsConfirmation by remember { mutableStateOf(false) }
    var showConfirmDialog by remember { mutableStateOf(false) }
    // Controls the add-mode AddMedicineDialog only; the Stock tab's Edit button uses its own
    // per-row flag.
    var showAddDialog by remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // While enabled, the handler consumes the back press and sets showConfirmDialog instead of
    // navigating back.
    BackHandler(enabled = needsConfirmation) {
        showConfirmDialog = true
    }

    if (showAddDialog) {
        // Add mode passes null as the first addNewMedicine argument, where the Stock tab's Edit
        // path passes medicineItem.id. The flag is cleared after the view-model call here.
        AddMedicineDialog(
            hideDialog = { showAddDialog = false },
            addMedicine = { medicine ->
                medicineVM.addNewMedicine(
                    null,
                    medicine.name,
                    medicine.pillsLeft,
                    medicine.pillsPerDay,
                    medicine.description
                )
                showAddDialog = false
            }
        )
    }

    // Box draws its children in declaration order, so the CategoryMenu, declared last, is drawn
    // over the lower part of the 500dp image.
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
            backConfirmationText = BackConfirmText()
        )

        // Top-right button that only opens the add dialog; it never disables, so the disabled
        // colours are not reached here.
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
        ){ Text("Add") }

        // Decorative only: the null contentDescription makes accessibility services skip it, and
        // its size is fixed at 500dp, centred at the top.
        Image(
            painter = painterResource(id = R.drawable.pillbox),
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .size(500.dp)
                .align(Alignment.TopCenter)
        )

        // The trailing lambda is the menu's content area, and for any selectedTab value from 0 to
        // 2 exactly one of the three tab branches below emits content. minHeight is passed as a
        // plain Int, 320.
        CategoryMenu(
            categories = listOf("Today", "Stock", "Streak"),
            selectedIndex = selectedTab,
            onCategorySelected = { selectedTab = it },
            minHeight = 320,
            modifier = Modifier.align(Alignment.BottomCenter)
        ) {

            /* ---------- AUTO SCROLL EFFECT ---------- */
            LaunchedEffect(medicineList.size, selectedTab) {
                // The effect restarts whenever the medicine count or the selected tab changes;
                // with no medicines there is no item 0 to scroll to, so it returns.
                if (medicineList.isEmpty())
                    return@LaunchedEffect

                // Tab 0 picks the Today list state; tabs 1 and 2 both pick the Stock state, so on
                // the Streak tab it scrolls the Stock list, which is not on screen.
                val listState =
                    if (selectedTab == 0) todayListState else stockListState

                // Scroll the shown tab's list back to the top
                listState.scrollToItem(0)
            }


            /* ---------- TODAY TAB ---------- */
            if (selectedTab == 0) {
                // Rows are keyed by medicine id, so a row's remembered state, such as its
                // refill-dialog flag and interaction sources, follows its medicine when the list
                // reorders. LazyColumn requires these keys to be unique.
                LazyColumn(
                    state = todayListState, // TODAY STATE
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.padding(8.dp)
                ) {
                    // takenMap falls back to 0 for a medicine with no row today. The lambda binds
                    // the date string, so MenuItemToday only reports a count and never handles
                    // dates.
                    items(
                        medicineList,
                        key = { it.id }
                    ) { medicine ->
                        MenuItemToday(
                            medicineItem = medicine,
                            takenToday = takenMap[medicine.id] ?: 0,
                            onSetTakenToday = { medicineVM.setTakenToday(medicine, today, it) },
                            medicineVM = medicineVM
                        )
                    }
                }
            }
            /* ---------- STOCK TAB ---------- */

            if (selectedTab == 1) {
                // Uses the same id keys as the Today list, with its own list state so the scroll
                // position stays separate.
                LazyColumn(
                    state = stockListState, // STOCK STATE
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.padding(8.dp)
                ) {
                    // No view model is passed, so MenuItemStock's default viewModel() supplies
                    // one; under the same ViewModelStoreOwner that returns the instance the screen
                    // gets from its own default.
                    items(
                        medicineList,
                        key = { it.id }
                    ) { medicine ->
                        MenuItemStock(
                            medicineItem = medicine
                        )
                    }
                }
            }
            /* ---------- STREAK TAB ---------- */

            if (selectedTab == 2) {
                // The Streak tab holds no list; it shows only the collected globalStreak value,
                // centred in a padded full-width box.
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
                        // Interpolates the Int as-is, so the number updates whenever the streak
                        // StateFlow emits.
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

/**
 * Stock row for one medicine. It shows name, description, pills left and whole days left, where
 * days left uses integer division: 45 pills at 2 per day gives 22 and drops the remainder. Edit
 * opens AddMedicineDialog with this medicine and submits through addNewMedicine with this id;
 * Delete opens ConfirmDeleteDialog, which ends in removeMedicine.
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
    val clickedMask = rememberSaveable(medicineItem.id) { mutableIntStateOf(0) }

    // Plain remember, but inside a keyed lazy item, so each flag stays with its medicine while the
    // row is composed and resets when the row leaves composition.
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
        // Its only child is weighted, so that child receives all the width left after padding; the
        // 0.7 weight would matter only next to another weighted sibling.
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
                // Both text columns have weight 1, so they split equally the width left after the
                // spacers and the Edit and Delete boxes are measured.
                Column(
                    modifier = Modifier.weight(1.0f),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = buildAnnotatedString {
                            // pushStyle opens a bold span that pop closes right after the number,
                            // so only the count is bold and the suffix is plain.
                            pushStyle(
                                SpanStyle(
                                    fontWeight = FontWeight.Bold,
                                )
                            )
                            // Raw pillsLeft, for example "45" followed by " pills left".
                            append("${medicineItem.pillsLeft}")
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
                            // The integer-division result from above, for example "22" for 45
                            // pills at 2 per day.
                            append("$daysLeft")
                            pop()
                            append(" days left")
                        },
                        style = MaterialTheme.typography.bodyMedium
                    )
                }


                // Fixed gaps keep the Edit and Delete boxes apart from the text and from each
                // other.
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
                    // Centred in a box with a fixed 65dp width, so the label stays in place
                    // whatever its length.
                    Text(
                        "Edit",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(4.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold
                    )

                    // Composed only while showEditDialog is true; in edit mode the dialog receives
                    // the current medicine through its medicine parameter.
                    if (showEditDialog.value) {
                        // Unlike the screen's Add path, this clears the flag before calling
                        // addNewMedicine, and it passes medicineItem.id as the first argument
                        // instead of null.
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
                // The Delete box has no width modifier, so it is only as wide as its padded label.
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
                    // Same styling as the Edit label; the box around it sets the click target.
                    Text(
                        "Delete",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(4.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                    // Arguments are positional: name, onConfirm, hideDialog. Confirming hides the
                    // dialog first and then passes the whole Medicine to removeMedicine.
                    if (showDeleteDialog.value)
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
        // Runs on first composition and again each time the streaks map changes; it hands the
        // whole Medicine to loadStreak.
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
                    // Bold name on top, with the smaller description text under it in the same
                    // column.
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
                // Reads the theme's current indication, so the Refill box and the pill boxes show
                // the same press feedback.
                val indication = LocalIndication.current

                // The Refill box hosts RefillDialog in its content, but Dialog opens its own
                // window, so the box's size and clipping do not constrain the dialog.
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
                        // pillsPerDay is passed so the month presets can scale. onRefill hides the
                        // dialog and then calls refillOrTakeMedicine; the amount is 0 when the
                        // field was empty or did not parse.
                        RefillDialog(
                            medicineName = medicineItem.name,
                            pillsPerDay = medicineItem.pillsPerDay,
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
                // Draws one box per daily pill. With pillsPerDay 3 and takenToday 5, clampedTaken
                // is 3, so all three boxes are filled and the card is dimmed; with pillsPerDay 0
                // no boxes appear and allClicked stays false.
                for (i in 0 until boxCount) {
                    // Boxes fill from the left: with clampedTaken 2, indexes 0 and 1 are filled
                    // and index 2 is empty.
                    val filled = i < clampedTaken

                    // remember is called in the same order on each pass of the loop, so each box
                    // index keeps its own interaction source as long as boxCount stays the same.
                    val interactionSource = remember { MutableInteractionSource() }
                    // The same theme indication as the Refill box, read once per box.
                    val indication = LocalIndication.current

                    // Example with 3 boxes and 2 taken: tapping index 1 sets 1, tapping index 0
                    // sets 0, and tapping index 2 sets 3. A tap on a filled box clears it and
                    // every box to its right, and with 0 taken a tap on index 2 jumps straight to
                    // 3. The new count goes only to the callback; the boxes redraw once the daily
                    // rows emit it back.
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

/**
 * Material confirmation dialog for deleting one named medicine. Confirm calls hideDialog and then
 * onConfirm; Cancel, the back press and a tap outside only call hideDialog, so nothing is deleted
 * by those paths.
 */
@Composable
private fun ConfirmDeleteDialog(
    medicineName: String,
    onConfirm: () -> Unit,
    hideDialog: () -> Unit
) {
    // The border modifier draws an outline with the same 20dp rounding as the shape passed below,
    // so the outline follows the dialog's corners.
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
            // The confirm button is always enabled, so its disabled colours are not reached here.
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
 * Refill amount picker. It holds the amount as text so the field can be empty. Minus and plus step
 * from the parsed value, and the month presets set pillsPerDay times 30, 60 or 90, so with 2 per
 * day "2 mo" gives "120". Every button value passes through validInt before it is stored. The
 * Refill button or the keyboard's Done sends the parsed number to onRefill, 0 when the text is
 * empty, and then hides the dialog.
 */
@Composable
private fun RefillDialog(
    medicineName: String,
    pillsPerDay: Int,
    onRefill: (Int) -> Unit,
    hideDialog: () -> Unit,
) {
    // Starts empty and shows the "0" placeholder. The caller composes this dialog only while its
    // flag is true, so the text resets each time the dialog is reopened.
    var toRefillAmount by remember { mutableStateOf("") }
    
    // The back press and a tap outside both call hideDialog without calling onRefill.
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
            // Recomputed on each recomposition: "" or text that does not parse as an Int gives 0,
            // and "15" gives 15.
            val convertAmount = toRefillAmount.toIntOrNull() ?: 0
            // Fixed-height sections (title, steppers with presets, finalize row) keep the dialog's
            // height stable whatever the text.
            Column(verticalArrangement = Arrangement.SpaceBetween) {
                // TITLE
                Column(modifier = Modifier
                    .height(120.dp)
                    .padding(12.dp),
                    verticalArrangement = Arrangement.Center) {
                    
                    // Centred, large name, so the user can see which medicine the amount applies
                    // to.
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
                        
                        // Minus steps from the parsed value: "15" sends "14" and an empty field
                        // sends "-1". If validInt returns null the field is cleared, not left at
                        // its old text.
                        MenuItemRefill(
                            onClick = { toRefillAmount = validInt("${convertAmount - 1}", comingFrom = "button") ?: ""
                            },
                            text = "-",
                            modifier = Modifier.weight(0.25f),
                        )
                        
                        // Typed text replaces the field only when validInt returns non-null, so
                        // rejected input never appears. The Done action sends convertAmount from
                        // the latest composition, which matches the current text.
                        TextField(value = toRefillAmount,
                            // INPUT MAX 3 CHARS
                            onValueChange = {
                                val validInt = validInt(it, comingFrom = "input")
                                if (validInt != null) {
                                    // Stores validInt's returned string, not the raw keystrokes.
                                    toRefillAmount = validInt
                                }
                            }, singleLine = true, textStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
                            placeholder = {
                                Box(modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.Center) {
                                    // The placeholder "0" matches what Refill sends when the field
                                    // is empty.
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
                        
                        // Plus mirrors minus: "" sends "1" and "15" sends "16"; a null from
                        // validInt clears the field.
                        MenuItemRefill(
                            onClick = { toRefillAmount = validInt("${convertAmount + 1}", comingFrom = "button") ?: ""
                            },
                            text = "+",
                            modifier = Modifier.weight(0.25f),
                        )
                    } // END REFILL INCREMENT ROW
                    
                    // Preset row: each button replaces the field with a multiple of pillsPerDay
                    // instead of adding to it.
                    Row(
                        modifier = Modifier
                            .height(90.dp)
                            .padding(horizontal = 45.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // For 1 mo, pillsPerDay 2 gives "60". A null result from validInt clears
                        // the field.
                        Button(
                            onClick = { toRefillAmount = validInt("${pillsPerDay * 30}", comingFrom = "button") ?: "" },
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
                        // For 2 mo, pillsPerDay times 60; for example, 3 per day gives "180".
                        Button(
                            onClick = { toRefillAmount = validInt("${pillsPerDay * 60}", comingFrom = "button") ?: "" },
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
                        // For 3 mo, pillsPerDay times 90; for example, 1 per day gives "90".
                        Button(
                            onClick = { toRefillAmount = validInt("${pillsPerDay * 90}", comingFrom = "button") ?: "" },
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
                    // Cancel only hides the dialog; the typed amount is dropped with the dialog's
                    // state.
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
                        // Same size and weight as the Refill label, so the two finalize buttons
                        // match.
                        Text("Cancel", fontWeight = FontWeight.Bold, fontSize = 21.sp)
                    }
                    
                    // Parses the text again at click time, sending 0 for empty or unparsable text,
                    // and calls onRefill before hideDialog.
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
                        // Label for the button that submits the amount.
                        Text("Refill", fontWeight = FontWeight.Bold, fontSize = 21.sp) }
                } // END BUTTON FINALIZE SECTION
            } // END DIALOG COLUMN
        } // END SURFACE (ROOT)
    } // END DIALOG
}

/**
 * A clickable labelled box for the refill dialog's steps, styled like MenuItemToday's Refill box.
 */
@Composable
private fun MenuItemRefill(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, so a weight from the parent Row is kept, and the
    // height, clip, border, click handling and background are added after it.
    Box(
        modifier = modifier
            .height(50.dp)
            .clip(RoundedCornerShape(4.dp))
            .border(2.dp, MaterialTheme.colorScheme.onPrimary, RoundedCornerShape(4.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = LocalIndication.current,
                onClick = onClick
            )
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center
    ) {
        // The label sits in a box with Center alignment, so only padding is needed here.
        Text(
            text = text,
            modifier = Modifier.padding(4.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Small accessors for Compose state delegates used by the medicine screen, and a callback
// that submits a new medicine draft to the view model.

private fun medicineListValue(medicineList: State<List<Medicine>>): List<Medicine> =
    medicineList.value

/**
 * Each helper unwraps or writes a single state holder's value, equivalent to the delegated
 * by-reads and assignments MedicineScreen uses on the same kinds of state.
 */
private fun dailyRowsValue(dailyRows: State<List<MedicineDaily>>): List<MedicineDaily> =
    dailyRows.value

private fun globalStreakValue(globalStreak: State<Int>): Int =
    globalStreak.value

/**
 * MutableIntState exposes intValue, which reads the Int without boxing it.
 */
private fun selectedValue(selected: MutableIntState): Int =
    selected.intValue

/**
 * Writing intValue notifies the snapshot system, so readers of this state recompose.
 */
private fun setSelectedValue(selected: MutableIntState, value: Int) {
    selected.intValue = value
}

/**
 * A write here has the same effect as assigning the delegated needsConfirmation variable.
 */
private fun setNeedsConfirmation(needsConfirmation: MutableState<Boolean>, value: Boolean) {
    needsConfirmation.value = value
}

private fun needsConfirmationValue(needsConfirmation: State<Boolean>): Boolean =
    needsConfirmation.value

/**
 * Read-only view; it takes State so a MutableState can also be passed.
 */
private fun showConfirmDialogValue(showConfirmDialog: State<Boolean>): Boolean =
    showConfirmDialog.value

/**
 * Setting true here has the same effect as the BackHandler's assignment.
 */
private fun setShowConfirmDialog(showConfirmDialog: MutableState<Boolean>, value: Boolean) {
    showConfirmDialog.value = value
}

/**
 * Read-only view of the add-dialog flag.
 */
private fun showAddDialogValue(showAddDialog: State<Boolean>): Boolean =
    showAddDialog.value

/**
 * Clearing the flag removes the add dialog from composition on the next frame.
 */
private fun setShowAddDialog(showAddDialog: MutableState<Boolean>, value: Boolean) {
    showAddDialog.value = value
}

/**
 * Read-only view of the delete-dialog flag.
 */
private fun showDeleteDialogValue(showDeleteDialog: State<Boolean>): Boolean =
    showDeleteDialog.value

/**
 * Writes the delete-dialog flag directly on the MutableState.
 */
private fun setShowDeleteDialog(showDeleteDialog: MutableState<Boolean>, value: Boolean) {
    showDeleteDialog.value = value
}

/**
 * Makes the same addNewMedicine call as the Add dialog callback in MedicineScreen, with null as
 * the first argument, but hides the dialog before the view-model call rather than after it.
 */
private fun submitNewMedicine(
    medicineVM: MedicineViewModel,
    showAddDialog: MutableState<Boolean>,
    draft: Medicine
) {
    // The flag is cleared first, so the dialog is closed before addNewMedicine runs.
    setShowAddDialog(showAddDialog, false)
    // The draft's fields are passed in the order name, pills left, pills per day, description; its
    // id is not read.
    medicineVM.addNewMedicine(
        null,
        draft.name,
        draft.pillsLeft,
        draft.pillsPerDay,
        draft.description
    )
}
