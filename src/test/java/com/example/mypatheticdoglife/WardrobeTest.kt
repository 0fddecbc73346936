/*
 * Tests the wardrobe two ways: through the screen, by reading the preview's pixel colour under
 * native graphics, and through WardrobeViewModel's picture lookup and DataStore writes. store()
 * empties the shared outfit DataStore. WardrobeTest calls it before opening the screen, and
 * WardrobeViewModelTest creates it as a field ahead of the view model, since initializers run in
 * order.
 */
package com.example.mypatheticdoglife

import android.graphics.Color
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import com.example.mypatheticdoglife.data.datastore.OutfitSelection
import com.example.mypatheticdoglife.data.datastore.OutfitStore
import com.example.mypatheticdoglife.viewmodel.WardrobeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The outfit_store DataStore is one per process, so it outlives a test: each starts it empty. */
private fun store() = OutfitStore(ApplicationProvider.getApplicationContext())
    .also { runBlocking { it.clear() } }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WardrobeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun openWardrobe() {
        store()
        rule.open("Wardrobe")
    }

    /** The preview's colour just above the item menu, at its left edge, clear of its caption. */
    private fun previewColor(): Int {
        val menuTop = rule.onNodeWithText("Top").fetchSemanticsNode().boundsInRoot.top.toInt()
        // x is a tenth of the window width in from the left, and y is 40 px above the Top label.
        return rule.screenPixel(rule.activity.window.decorView.width / 10, menuTop - 40)
    }

    /**
     * The scrollable row's children are the item buttons.
     */
    private fun itemRow() = rule.onNode(hasScrollToIndexAction()).onChildren()

    /** Placeholder colours of res/drawable's combination pictures. */
    private val emptyOutfit = Color.parseColor("#FFCCBC")
    /**
     * A pixel equal to one of these tells which combination picture the preview shows.
     */
    private val sweaterNoBottom = Color.parseColor("#D1C4E9")
    private val sweaterSkirt = Color.parseColor("#E1BEE7")

    @Test
    fun pickedTopAndBottomShowInPreviewAndStay() {
        assertEquals(emptyOutfit, previewColor())
        itemRow()[1].performClick() // sweater
        rule.waitUntil(5_000) { previewColor() == sweaterNoBottom }

        rule.clickText("Bottom")
        // Scrolling to index 3 brings the last item into the composed children before onLast picks
        // it.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        itemRow().onLast().performClick() // skirt, the last one
        rule.waitUntil(5_000) { previewColor() == sweaterSkirt }

        rule.onNodeWithContentDescription("Back").performClick()
        // Leaving and reopening shows that the choice is read back, not only kept on screen.
        rule.open("Wardrobe")
        rule.waitUntil(5_000) { previewColor() == sweaterSkirt }
    }
}

@RunWith(RobolectricTestRunner::class)
class WardrobeViewModelTest {
    private val store = store()
    private val vm = WardrobeViewModel(ApplicationProvider.getApplicationContext())

    @Test
    fun combinationKeyAndFallback() {
        assertEquals(R.drawable.pinktop_formal, vm.getImageForCombination("pinktop", "formal"))
        assertEquals(R.drawable.sweater_bottomempty, vm.getImageForCombination("sweater", "bottomempty"))
        // A combination with no picture of its own falls back to topempty_bottomempty.
        assertEquals(R.drawable.topempty_bottomempty, vm.getImageForCombination("redtop", "skirt"))
    }

    @Test
    fun topThenBottomAtOnceKeepsBoth() {
        // Two writes in a row: the store must end up with both, so the second must not overwrite
        // the first.
        vm.setTop("croptop")
        vm.setBottom("skirt")
        awaitMain { runBlocking { store.outfitFlow.first() } == OutfitSelection("croptop", "skirt") }
    }

    @Test
    fun clearOutfitEmptiesTheStore() {
        vm.setTop("croptop")
        awaitMain { runBlocking { store.outfitFlow.first() }.top == "croptop" }
        // clearOutfit resets both parts to null.
        vm.clearOutfit()
        awaitMain { runBlocking { store.outfitFlow.first() } == OutfitSelection(null, null) }
    }
}
