/*
 * Starts MainActivity under Robolectric and checks the top bar's clock and battery icon, the main
 * picture's caption with its tap and five-second changes, and the side menu's round trips. Battery
 * levels arrive as sticky ACTION_BATTERY_CHANGED broadcasts with a "level" extra.
 * BatteryAtStartTest sends one before the activity starts, because the picture is picked when the
 * main screen opens. batteryLevelBandEdges and mainViewModelStartPictureAndLineWrap call
 * TopBarViewModel and MainViewModel directly.
 */
package com.example.mypatheticdoglife

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.mypatheticdoglife.viewmodel.BatteryLevel
import com.example.mypatheticdoglife.viewmodel.MainViewModel
import com.example.mypatheticdoglife.viewmodel.TopBarViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The first lines of the two captions the main screen may start with; which one appears isn't
     * fixed, so the tests accept either.
     */
    private val frame1Lines = listOf("Numnumnum…\nbusiness….\nnumnum…", "Deadline for… Tomorrow…?!")
    private val frame2Lines = listOf("Please… \nmake it straight this time…", "Almost…")

    /**
     * With the activity as owner, this returns the instance held in the activity's ViewModelStore
     * and creates one only the first time.
     */
    private fun topBarVM() = ViewModelProvider(rule.activity)[TopBarViewModel::class.java]

    private fun sendBattery(level: Int) {
        // The broadcast is sticky, so a receiver registered later still gets the last level;
        // waitForIdle lets its handling finish before the state is read.
        rule.activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level))
        rule.waitForIdle()
    }

    /**
     * Formats now as day and time, upper-cased, e.g. "MON 09:05" in an English locale.
     */
    private fun clock() = LocalDateTime.now()
        .format(DateTimeFormatter.ofPattern("EEE HH:mm", Locale.getDefault())).uppercase(Locale.getDefault())

    @Test
    fun startShowsTopBarAndMainScreen() {
        val before = clock()
        // Two readings cover a minute turning over between drawing the bar and checking it.
        assertTrue(listOf(before, clock()).any { rule.shows(it) })
        listOf("Wardrobe", "Medicine", "Work").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        assertTrue(rule.shows(frame1Lines[0]) || rule.shows(frame2Lines[0]))
    }

    @Test
    fun batteryBroadcastSetsIconAndLowBatteryPicture() {
        sendBattery(90)
        assertEquals(BatteryLevel.FULL, topBarVM().uiState.value.batteryIcon)
        sendBattery(10)
        assertEquals(BatteryLevel.CRITICAL, topBarVM().uiState.value.batteryIcon)
        // The picture is picked as the main screen opens: return to it.
        rule.open("Work")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("…I don’t feel so well…").assertIsDisplayed()
    }

    @Test
    fun captionMovesOnTapAndEveryFiveSeconds() {
        val first = if (rule.shows(frame1Lines[0])) frame1Lines else frame2Lines
        rule.onNodeWithText(first[0]).performClick()
        rule.onNodeWithText(first[1]).assertIsDisplayed()
        // mainClock drives the Compose test clock, so these 5000 ms run the caption's timer at
        // once.
        rule.mainClock.advanceTimeBy(5_000)
        rule.onNodeWithText(first[1]).assertDoesNotExist()
    }

    @Test
    fun sideButtonsOpenScreensAndBackReturns() {
        // Each side button is paired with a text only its screen shows; after Back, Wardrobe
        // proves the main screen is up again.
        mapOf("Wardrobe" to "Top", "Medicine" to "Today", "Work" to "How many minutes do you want to work for?")
            .forEach { (button, shown) ->
                rule.open(button)
                rule.onNodeWithText(shown).assertIsDisplayed()
                rule.onNodeWithContentDescription("Back").performClick()
                rule.onNodeWithText("Wardrobe").assertIsDisplayed()
            }
    }

    @Test
    fun batteryLevelBandEdges() {
        val vm = topBarVM()
        // Each band's lower edge belongs to it, e.g. 80 is FULL but 79 is HIGH; anything below 20,
        // even -1, is CRITICAL.
        mapOf(
            100 to BatteryLevel.FULL, 80 to BatteryLevel.FULL, 79 to BatteryLevel.HIGH, 60 to BatteryLevel.HIGH,
            59 to BatteryLevel.MEDIUM, 40 to BatteryLevel.MEDIUM, 39 to BatteryLevel.LOW, 20 to BatteryLevel.LOW,
            19 to BatteryLevel.CRITICAL, -1 to BatteryLevel.CRITICAL
        ).forEach { (percentage, level) ->
            vm.updateBatteryPercentage(percentage)
            assertEquals("$percentage%", level, vm.uiState.value.batteryIcon)
        }
    }

    @Test
    fun mainViewModelStartPictureAndLineWrap() {
        val vm = MainViewModel()
        vm.pickStartImage(isBatteryLow = true)
        assertEquals(R.drawable.main_lowbattery, vm.uiState.value.mainImageSource)
        assertEquals("…I don’t feel so well…", vm.uiState.value.line)
        // The low-battery line list wraps: after five steps the index is back at 0.
        repeat(5) { vm.nextLine() }
        assertEquals(0, vm.uiState.value.lineIndex)
        assertEquals("…I don’t feel so well…", vm.uiState.value.line)
        // Picking a normal picture also resets the line index to 0.
        vm.pickStartImage(isBatteryLow = false)
        assertTrue(vm.uiState.value.mainImageSource in vm.normalImages)
        assertEquals(0, vm.uiState.value.lineIndex)
    }
}

/** The battery as the app starts: the sticky broadcast is there before MainActivity. */
@RunWith(RobolectricTestRunner::class)
class BatteryAtStartTest {
    /**
     * An empty rule, since each test sends the broadcast and only then launches MainActivity
     * itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun startWithBattery(level: Int) {
        ApplicationProvider.getApplicationContext<Context>()
            .sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level))
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
    }

    @Test
    fun lowBatteryAtStartShowsLowBatteryCaption() {
        startWithBattery(10)
        rule.onNodeWithText("…I don’t feel so well…").assertIsDisplayed()
    }

    @Test
    fun fullBatteryAtStartShowsNormalCaption() {
        startWithBattery(90)
        assertTrue(rule.shows("Numnumnum…\nbusiness….\nnumnum…") || rule.shows("Please… \nmake it straight this time…"))
    }
}
