/*
 * Renders a timed work session whose state comes from WorkViewModel's uiState. When no run is
 * active it offers minute choices that call start. While isRunning is true it shows an animated
 * dog, a speech line whose position follows slot, a minutes-remaining counter and a looping
 * white-noise toggle, and a tap anywhere calls nextLine. Effects keyed on isRunning restart the
 * animation loops and silence the sound whenever the run starts or stops, and back presses during
 * a run ask for confirmation first.
 */
package com.example.mypatheticdoglife.ui.screens

import android.media.MediaPlayer
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.MusicOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.mypatheticdoglife.R
import com.example.mypatheticdoglife.ui.composables.BackButton
import com.example.mypatheticdoglife.ui.composables.BackConfirmDialog
import com.example.mypatheticdoglife.ui.composables.BackConfirmText
import com.example.mypatheticdoglife.viewmodel.WorkViewModel
import kotlinx.coroutines.delay
import kotlin.random.Random

@Composable
fun WorkScreen(nav: NavController, workVM: WorkViewModel = viewModel()) {
    // Every branch and effect below reads isRunning, line, slot and secondsLeft from this
    // collected state, so each new emission recomposes the whole screen.
    val state by workVM.uiState.collectAsState()
    // The screen-wide clickable takes this source with a null indication, so taps on the
    // background show no ripple.
    val tapSrc = remember { MutableInteractionSource() }

    var showConfirm by remember { mutableStateOf(false) }
    val backText = BackConfirmText(
        popUpTitle = "Are you sure you want to leave?",
        popUpText = "You still have some work to do..",
        leavePageTitle = "Proceed",
        stayOnPageTitle = "Cancel"
    )

    // System back is intercepted only during a run; otherwise it navigates normally. The dialog
    // below is shown while the flag is set, and its dismiss callback clears the flag.
    BackHandler(enabled = state.isRunning) { showConfirm = true }
    if (showConfirm) {
        BackConfirmDialog(
            backConfirmText = backText,
            onDismiss = { showConfirm = false },
            nav = nav
        )
    }

    // white noise
    var whiteOn by remember { mutableStateOf(false) }
    var mp by remember { mutableStateOf<MediaPlayer?>(null) }
    // The player is built lazily on the first toggle-on and kept across recompositions by
    // remember; this Unit-keyed effect releases it only when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            mp?.release()
            mp = null
        }
    }
    // The toggle is hidden once the timer ends, so the sound stops with it.
    LaunchedEffect(state.isRunning) {
        if (!state.isRunning) {
            // Pausing rather than releasing keeps the player, so switching noise on in a later run
            // reuses it through the null check in the toggle.
            mp?.pause()
            whiteOn = false
        }
    }

    // animations during running
    var bumpStage by remember { mutableIntStateOf(0) }   // 0,1,2
    var idleFlip by remember { mutableStateOf(false) }   // main <-> main2

    // Changing isRunning cancels and restarts this effect; during a run it flips the idle frame
    // every 500 ms, so the dog alternates frames twice a second.
    LaunchedEffect(state.isRunning) {
        idleFlip = false
        while (state.isRunning) {
            delay(500)
            idleFlip = !idleFlip
        }
    }

    // One cycle waits 120000 to 240000 ms (nextLong excludes 240001), shows stage 1 for 2 s, then
    // stage 2 for 2 s, and returns to 0. The checks after each delay stop the cycle part-way once
    // the run ends.
    LaunchedEffect(state.isRunning) {
        bumpStage = 0
        while (state.isRunning) {
            val waitMs = Random.nextLong(120_000, 240_001) // 2–4 min
            delay(waitMs); if (!state.isRunning) break
            bumpStage = 1; delay(2_000)
            if (!state.isRunning) break
            bumpStage = 2; delay(2_000)
            if (!state.isRunning) break
            bumpStage = 0
        }
    }

    // The whole-screen tap target exists only while running, so taps on the setup view do nothing.
    Box(
        Modifier
            .fillMaxSize()
            .then(if (state.isRunning) Modifier.clickable(tapSrc, null) { workVM.nextLine() } else Modifier)
    ) {
        // back button
        BackButton(
            nav = nav,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(12.dp),
            needsConfirmation = state.isRunning,
            backConfirmationText = backText
        )

        // white noise toggle during running
        if (state.isRunning) {
            IconButton(
                onClick = {
                    whiteOn = !whiteOn
                    if (whiteOn) {
                        if (mp == null) {
                            // isLooping makes the track repeat without a gap for as long as noise
                            // stays on.
                            mp = MediaPlayer.create(nav.context, R.raw.work).apply { isLooping = true }
                        }
                        mp?.start()
                    } else {
                        mp?.pause()
                    }
                },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
            ) {
                Icon(
                    imageVector = if (whiteOn) Icons.Filled.MusicNote else Icons.Filled.MusicOff,
                    contentDescription = if (whiteOn) "White noise on" else "White noise off"
                )
            }
        }

        if (!state.isRunning) {
            Column(
                Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("How many minutes do you want to work for?")
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Each button passes its minute count straight to start.
                    listOf(15, 30, 45, 60).forEach { m ->
                        Button(onClick = { workVM.start(m) }) { Text("${m}") }
                    }
                }
            }
        } else {
            // dog animation
            val res = when (bumpStage) {
                1 -> R.drawable.work1
                2 -> R.drawable.work2
                else -> if (idleFlip) R.drawable.work_main2 else R.drawable.work_main
            }
            // Bump stages 1 and 2 take priority over the idle flip; only stage 0 alternates
            // between the two main frames.
            Image(
                painter = painterResource(res),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
            )
            // speech
            val col = state.slot % 3
            // slot is laid out on a three-column grid: slot 4 gives column 1 and row 1, so the
            // line sits TopCenter with an 80 dp base. Row 2 and any higher row share the 140 dp
            // base.
            val rowIdx = state.slot / 3

            val align = when (col) {
                0 -> Alignment.TopStart
                1 -> Alignment.TopCenter
                else -> Alignment.TopEnd
            }

            val topPadBase = when (rowIdx) {
                0 -> 24.dp
                1 -> 80.dp
                else -> 140.dp
            }

            // The extra 60 dp is added on top of every row's base, so even row 0 starts 84 dp
            // down.
            Text(
                text = state.line,
                modifier = Modifier
                    .align(align)
                    .padding(start = 24.dp, top = topPadBase + 60.dp, end = 24.dp)
            )


            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
            ) {
                // Adding 59 before the integer division rounds up: 61 seconds shows 2 minutes, 60
                // shows 1 and 0 shows 0.
                val minsLeft = (state.secondsLeft + 59) / 60
                Text(
                    text = "$minsLeft MINUTES REMAINING...",
                    modifier = Modifier.padding(12.dp)
                )
            }
        }
    }
}
