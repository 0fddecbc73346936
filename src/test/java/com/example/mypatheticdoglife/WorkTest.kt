/*
 * Exercises the Work screen through a Robolectric-hosted Compose rule on MainActivity, and the
 * WorkViewModel on its own. Each UI test opens the Work screen first, starts a timer by tapping a
 * minute value, then moves the main clock with advanceMain to check the countdown, dog frames (by
 * sampled pixel colour), speech line, looping sound and leave dialog. The view model tests call
 * start and nextLine directly and read uiState after advancing the clock.
 */
package com.example.mypatheticdoglife

import android.graphics.Color
import android.media.MediaPlayer
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.mypatheticdoglife.viewmodel.WorkViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * Native graphics mode renders real pixels, which dogColor needs to sample.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorkTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The picker prompt shows whenever no timer is running, so seeing it marks a countdown's end.
     */
    private val picker = "How many minutes do you want to work for?"
    private val leaveTitle = "Are you sure you want to leave?"

    @Before
    fun openWork() = rule.open("Work")

    /**
     * Waiting for the remaining-minutes text makes every later step begin with the countdown
     * already running.
     */
    private fun startTimer(minutes: Int) {
        rule.clickText("$minutes")
        rule.onNodeWithText("$minutes MINUTES REMAINING...").assertIsDisplayed()
    }

    /** The middle of the working dog picture, which fills the width at the bottom. */
    private fun dogColor(): Int {
        val view = rule.activity.window.decorView
        // The picture is taken as 400 tall per 360 wide, so half its height is width*400/360/2 up
        // from the bottom; multiplying before dividing keeps integer precision. With width 360 and
        // height 800, y = 800 - 200 = 600.
        return rule.screenPixel(view.width / 2, view.height - view.width * 400 / 360 / 2)
    }

    @Test
    fun timerCountsDownWithAlternatingFramesThenPickerReturns() {
        startTimer(15)
        val frame = dogColor()
        rule.mainClock.advanceTimeBy(500)
        // Frames swap every 500 ms, so the two samples cover both colours in either order;
        // comparing sets accepts whichever frame came first.
        assertEquals(setOf(Color.parseColor("#4F79A8"), Color.parseColor("#7FA7D6")), setOf(frame, dogColor()))
        // 61 seconds rather than 60 puts the display safely past the first whole minute.
        advanceMain(Duration.ofSeconds(61))
        rule.onNodeWithText("14 MINUTES REMAINING...").assertIsDisplayed()
        // Each screen frame moves Robolectric's clock too, so the countdown ends a little late.
        advanceMain(Duration.ofMinutes(15))
        rule.onNodeWithText(picker).assertIsDisplayed()
    }

    @Test
    fun speechLineMovesEveryThreeMinutesAndOnATap() {
        startTimer(30)
        rule.onNodeWithText("A little bit more...").assertIsDisplayed()
        // After three minutes the line has moved once, and the tap moves it once more.
        advanceMain(Duration.ofMinutes(3))
        rule.onNodeWithText("Maybe I should get some coffee...").performClick()
        rule.onNodeWithText("....this shit is so ass.").assertIsDisplayed()
    }

    @Test
    fun musicButtonPlaysAndPausesTheLoopingSoundUntilTheTimerEnds() {
        var player: MediaPlayer? = null
        // Every data source reports a one-hour duration so the shadow player can prepare, and the
        // create listener keeps the instance the screen builds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        startTimer(15)
        rule.onNodeWithContentDescription("White noise off").performClick()
        rule.onNodeWithContentDescription("White noise on").assertIsDisplayed()
        assertTrue(player!!.isPlaying && player!!.isLooping)
        rule.onNodeWithContentDescription("White noise on").performClick()
        rule.onNodeWithContentDescription("White noise off").assertIsDisplayed()
        assertFalse(player!!.isPlaying)
        // Still on when the timer ends: the sound stops with it, and the next run starts silent.
        rule.onNodeWithContentDescription("White noise off").performClick()
        // 17 minutes covers the 15-minute run plus the delay from screen frames.
        advanceMain(Duration.ofMinutes(17))
        rule.onNodeWithText(picker).assertIsDisplayed()
        assertFalse(player!!.isPlaying)
        startTimer(30)
        rule.onNodeWithContentDescription("White noise off").assertIsDisplayed()
    }

    @Test
    fun leavingWhileRunningAsksFirst() {
        startTimer(60)
        // The toolbar Back and the system back go through the same confirmation; Cancel leaves the
        // 60-minute timer untouched.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.clickText("Cancel")
        rule.onNodeWithText("60 MINUTES REMAINING...").assertIsDisplayed()
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText(leaveTitle).assertIsDisplayed()
        rule.clickText("Proceed")
        rule.onNodeWithContentDescription("Wardrobe").assertIsDisplayed()
    }

    @Test
    fun leavingWithNoTimerDoesNotAsk() {
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Idling first gives any dialog the chance to appear before its absence is checked.
        rule.waitForIdle()
        rule.onNodeWithText(leaveTitle).assertDoesNotExist()
        rule.onNodeWithContentDescription("Wardrobe").assertIsDisplayed()
    }
}

@RunWith(RobolectricTestRunner::class)
class WorkViewModelTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh view model.
     */
    private val vm = WorkViewModel()

    @Test
    fun zeroMinutesStopsAtOnce() {
        vm.start(0)
        // A zero advance still runs pending main-thread work, so start(0) ends without any time
        // passing.
        advanceMain(Duration.ZERO)
        assertFalse(vm.uiState.value.isRunning)
    }

    @Test
    fun nextLineWrapsAndAlwaysMovesTheSlot() {
        // Three taps bring the first line back, and each tap must change slot even on the wrap.
        vm.start(5)
        repeat(3) {
            val slot = vm.uiState.value.slot
            vm.nextLine()
            assertNotEquals(slot, vm.uiState.value.slot)
        }
        assertEquals(0, vm.uiState.value.lineIndex)
        assertEquals("A little bit more...", vm.uiState.value.line)
    }

    @Test
    fun restartLeavesASingleTimer() {
        vm.start(1)
        advanceMain(Duration.ofSeconds(30))
        // start(1) means 60 seconds; if the first timer kept ticking alongside the second, two
        // decrements per second would leave fewer than 30.
        vm.start(1)
        advanceMain(Duration.ofSeconds(30))
        assertEquals(30, vm.uiState.value.secondsLeft)
    }
}

