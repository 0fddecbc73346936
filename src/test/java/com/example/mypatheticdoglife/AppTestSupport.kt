package com.example.mypatheticdoglife

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * AndroidViewModelFactory keeps the first Application it is given in a static field, and so would
 * hand an earlier test's Application (and its data directory, with that test's medicine.db) to the
 * AndroidViewModels of the next tests. Forgetting it gives this test's Application again.
 */
fun forgetEarlierTestsApplication() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
}

/** Runs the main looper's tasks until cond holds; Room and DataStore answer from other threads. */
fun awaitMain(timeoutMs: Long = 5_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Moves Robolectric's clock, running what the main looper has due meanwhile (ViewModel timers). */
fun advanceMain(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/** Clickable nodes that show no text and no description: pill boxes, wardrobe items. */
val plainClickable: SemanticsMatcher = hasClickAction() and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.clickText(text: String) {
    onNodeWithText(text).performClick()
    waitForIdle()
}

/** What the activity's window shows (needs Robolectric's native graphics). */
fun AndroidComposeTestRule<*, MainActivity>.screenshot(): Bitmap {
    waitForIdle()
    val view = activity.window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

fun AndroidComposeTestRule<*, MainActivity>.screenPixel(x: Int, y: Int): Int = screenshot().getPixel(x, y)

/** Opens a screen through the main screen's side menu, whose icons carry the screens' names. */
fun ComposeTestRule.open(screen: String) {
    onNodeWithContentDescription(screen).performClick()
    waitForIdle()
}
