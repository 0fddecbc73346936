package com.example.mypatheticdoglife

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its users do, MainActivity under Robolectric (its host here), prints what the
 * first screen shows and writes a picture of it to build/app/target/main-screen.png. Not part of
 * the test suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val shown = rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[icon: $it]" }
            }
        println("The main screen shows:\n" + shown.joinToString("\n") { "  " + it.replace("\n", " ") })

        val png = File("target/main-screen.png").absoluteFile
        png.outputStream().use { rule.screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of it: $png")
    }
}
