/*
 * Checks the Medicine screen in two ways. MedicineTest clicks through it in MainActivity, while
 * MedicineViewModelTest calls MedicineViewModel and polls its flows with awaitMain, because Room
 * answers on other threads. UI steps that write to the database are followed by waitUntil or
 * awaitText before asserting. Both classes rely on the add dialog's field order, and MedicineTest
 * also relies on the Today tab's pill boxes matching plainClickable in list order.
 */
package com.example.mypatheticdoglife

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.mypatheticdoglife.data.entities.Medicine
import com.example.mypatheticdoglife.viewmodel.MedicineViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MedicineTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun openMedicine() {
        // Reset before open, so an AndroidViewModel created for the Medicine screen gets this
        // test's Application.
        forgetEarlierTestsApplication()
        rule.open("Medicine")
    }

    /**
     * The dialog's text fields in order: 0 name, 1 pills left, 2 pills per day, 3 description; in
     * the Refill dialog, field 0 is the amount.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    private fun addMedicine(name: String, pillsLeft: Int, pillsPerDay: Int) {
        rule.clickText("Add")
        fields()[0].performTextInput(name)
        fields()[1].performTextInput("$pillsLeft")
        fields()[2].performTextInput("$pillsPerDay")
        rule.clickText("Save")
        rule.waitUntil(5_000) { rule.shows(name) }
    }

    /**
     * Refill is both the tab's button and the dialog's confirm; limiting the search to nodes under
     * a dialog picks the latter.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    private fun awaitText(text: String) = rule.waitUntil(5_000) { rule.shows(text) }

    @Test
    fun addedMedicineShowsInTodayAndStockAndStays() {
        addMedicine("Aspirin", 10, 2)
        rule.onNodeWithText("Aspirin").assertIsDisplayed()
        rule.clickText("Stock")
        rule.onNodeWithText("10 pills left").assertIsDisplayed()
        // 10 pills at 2 a day: 10 / 2 = 5 days.
        rule.onNodeWithText("5 days left").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.open("Medicine")
        awaitText("Aspirin")
    }

    @Test
    fun addDialogConfirmNeedsNameAndNonzeroDose() {
        rule.clickText("Add")
        fields()[2].performTextInput("2")
        rule.onNodeWithText("Save").assertIsNotEnabled()
        fields()[0].performTextInput("Aspirin")
        fields()[2].performTextReplacement("0")
        rule.onNodeWithText("Save").assertIsNotEnabled()
        // validInt refuses "12a", so the field keeps the "0" from the last replacement.
        fields()[2].performTextReplacement("12a")
        fields()[2].assertTextContains("0")
        fields()[2].performTextReplacement("1")
        rule.onNodeWithText("Save").assertIsEnabled()
    }

    @Test
    fun todayBoxesTakePillsFromStock() {
        addMedicine("Aspirin", 10, 2)
        addMedicine("Iron", 1, 3)
        // Going by the clicks below, boxes 0–1 are Aspirin's two doses and boxes 2–4 are Iron's
        // three.
        val boxes = rule.onAllNodes(plainClickable)
        boxes[1].performClick() // Aspirin: both pills
        boxes[4].performClick() // Iron: 3 pills with 1 left, refused
        rule.waitForIdle()
        boxes[2].performClick() // Iron: 1 pill
        rule.waitForIdle()
        rule.clickText("Stock")
        // Aspirin has 10 − 2 = 8 left; Iron has 1 − 1 = 0, since the refused click took none.
        awaitText("8 pills left")
        awaitText("0 pills left")
    }

    @Test
    fun refillAddsTypedAndPresetAmounts() {
        addMedicine("Aspirin", 10, 2)
        rule.clickText("Refill")
        fields()[0].performTextInput("5")
        inDialog("+").performClick()
        inDialog("Refill").performClick()
        rule.clickText("Stock")
        // 10 + 5 + 1 = 16, so + raised the typed 5 to 6.
        awaitText("16 pills left")
        rule.clickText("Today")
        rule.clickText("Refill")
        inDialog("1 mo").performClick()
        inDialog("Refill").performClick()
        rule.clickText("Stock")
        // The 1 mo preset added 76 − 16 = 60 pills, 30 days at 2 a day.
        awaitText("76 pills left")
    }

    @Test
    fun stockEditsAndDeletesTheSameMedicine() {
        addMedicine("Aspirin", 10, 2)
        addMedicine("Iron", 30, 1)
        rule.clickText("Stock")
        rule.onAllNodesWithText("Edit")[0].performClick()
        fields()[0].assertTextContains("Aspirin")
        fields()[0].performTextReplacement("Aspirin forte")
        rule.clickText("Save")
        awaitText("Aspirin forte")
        // There are still two rows: saving kept the edited medicine's id and replaced its row
        // instead of adding one.
        assertEquals(2, rule.onAllNodesWithText("Edit").fetchSemanticsNodes().size)
        rule.onAllNodesWithText("Delete")[0].performClick()
        rule.clickText("Confirm")
        rule.waitUntil(5_000) { !rule.shows("Aspirin forte") }
        rule.onNodeWithText("Iron").assertIsDisplayed()
    }

    @Test
    fun streakCountsTodayOnceEveryDoseIsTaken() {
        addMedicine("Aspirin", 10, 1)
        rule.clickText("Streak")
        // No dose is taken yet, so the streak is 0.
        rule.onNodeWithText("0").assertIsDisplayed()
        rule.clickText("Today")
        rule.onAllNodes(plainClickable)[0].performClick()
        rule.clickText("Streak")
        awaitText("1")
    }
}

/** The rules under the Today and Streak tabs, straight on MedicineViewModel and its database. */
@RunWith(RobolectricTestRunner::class)
class MedicineViewModelTest {
    private val vm = MedicineViewModel(ApplicationProvider.getApplicationContext())
    private val today = LocalDate.now()

    /**
     * Blocks for the flow's first value, the database's state at that moment.
     */
    private fun <T> Flow<T>.now(): T = runBlocking { first() }
    private fun medicine(name: String) = vm.medicineList.now().first { it.name == name }
    private fun taken(name: String, day: LocalDate) =
        vm.medicineDailyList(day.toString()).now().firstOrNull { it.medicineId == medicine(name).id }?.taken

    private fun add(name: String, pillsLeft: Int, pillsPerDay: Int): Medicine {
        vm.addNewMedicine(null, name, pillsLeft, pillsPerDay, "")
        awaitMain { vm.medicineList.now().any { it.name == name } }
        return medicine(name)
    }

    /** Sets that day's count and waits for both the count and the stock to follow. */
    private fun take(name: String, day: LocalDate, count: Int) {
        val before = medicine(name)
        val oldTaken = taken(name, day) ?: 0
        // setTakenToday clamps to 0..pillsPerDay, so 5 with 3 a day becomes 3.
        val expected = count.coerceIn(0, before.pillsPerDay)
        vm.setTakenToday(before, day.toString(), count)
        awaitMain {
            // Stock moves by the change in count, not by the count itself: 0 → 3 takes 3, then 3 →
            // 1 gives 2 back.
            taken(name, day) == expected && medicine(name).pillsLeft == before.pillsLeft - (expected - oldTaken)
        }
    }

    /** Lets a call that is meant to change nothing finish. */
    private fun settle() = repeat(30) { awaitMain { true }; Thread.sleep(10) }

    @Test
    fun takenCountIsClampedRefusedPastStockAndGivesPillsBack() {
        // 4 pills at 3 a day: asking for 5 takes 3, leaving 4 − 3 = 1.
        add("Iron", 4, 3)
        take("Iron", today, 5)
        assertEquals(3, taken("Iron", today))
        assertEquals(1, medicine("Iron").pillsLeft)

        // 2 pills for yesterday with only 1 left: no row is written and the stock stays at 1.
        vm.setTakenToday(medicine("Iron"), today.minusDays(1).toString(), 2)
        settle()
        assertNull(taken("Iron", today.minusDays(1)))
        assertEquals(1, medicine("Iron").pillsLeft)

        take("Iron", today, 1)
        // Lowering today from 3 to 1 gives 2 back: 1 + 2 = 3.
        assertEquals(3, medicine("Iron").pillsLeft)
    }

    @Test
    fun globalStreakNeedsTodayCompleteAndStopsAtAGap() {
        add("Aspirin", 20, 1)
        add("Iron", 20, 2)
        // Days 1 and 3 back are complete, and day 2 back is a gap.
        for (day in listOf(today.minusDays(1), today.minusDays(3))) {
            take("Aspirin", day, 1)
            take("Iron", day, 2)
        }
        take("Aspirin", today, 1)
        take("Iron", today, 1)
        settle()
        // Iron has 1 of 2 today, so the streak is 0 even though yesterday was complete.
        assertEquals(0, vm.globalStreak.value)

        take("Iron", today, 2)
        // Today and yesterday count, and the gap two days back ends the streak at 2.
        awaitMain { vm.globalStreak.value == 2 }
    }

    @Test
    fun zeroDoseEndsTheStreakCountsInsteadOfLoopingBack() {
        add("Iron", 20, 1)
        take("Iron", today, 1)
        awaitMain { vm.globalStreak.value == 1 }
        // Same id, with the dose set to 0 and 19 pills left after today's pill; the global streak
        // must then drop to 0.
        vm.addNewMedicine(medicine("Iron").id, "Iron", 19, 0, "")
        awaitMain { medicine("Iron").pillsPerDay == 0 && vm.globalStreak.value == 0 }
        // loadStreak fills streaks keyed by medicine id; a zero dose gives 0 there too.
        vm.loadStreak(medicine("Iron"))
        awaitMain { vm.streaks.value[medicine("Iron").id] == 0 }
    }
}
