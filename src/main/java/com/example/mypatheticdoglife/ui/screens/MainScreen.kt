/*
 * Draws the app's main screen: a full-screen tappable area with an image and a changing text line
 * from MainViewModel, plus a column of round navigation buttons on the right. MainScreen reads the
 * top bar's battery state once to let MainViewModel pick the starting image, then advances the
 * text every five seconds and on each tap. Menu entries are SideMenuButton values that
 * RightSideMenu lays out in order and SideMenuCircleButton draws as a bordered icon with a label
 * beneath.
 */
package com.example.mypatheticdoglife.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apartment
import androidx.compose.material.icons.filled.Checkroom
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.mypatheticdoglife.R
import com.example.mypatheticdoglife.viewmodel.BatteryLevel
import com.example.mypatheticdoglife.viewmodel.MainViewModel
import com.example.mypatheticdoglife.viewmodel.TopBarViewModel
import kotlinx.coroutines.delay

val mainScreenImages = listOf(R.drawable.ms_frame1, R.drawable.ms_frame2)
val mainScreenLowBatteryImg = R.drawable.main_lowbattery

/**
 * One button of the main screen's side menu; contentDescription is also its visible label.
 */
data class SideMenuButton(
    val icon: ImageVector,
    val contentDescription: String,
    val onClick: () -> Unit
)

/**
 * Both view models default to viewModel(), so they come from the current ViewModelStoreOwner
 * unless the caller passes its own instances.
 */
@Composable
fun MainScreen(
    nav: NavController,
    topBarVM: TopBarViewModel = viewModel(),
    mainVM: MainViewModel = viewModel()
) {
    //Viewmodels
    val topBarUiState by topBarVM.uiState.collectAsState()
    val mainUiState by mainVM.uiState.collectAsState()

    // Interaction source for taps on the main area (no ripple)
    val interaction = remember { MutableInteractionSource() }

    // pick the start image, then keep cycling the text lines
    LaunchedEffect(Unit) {
        // Only LOW and CRITICAL count as low; the effect is keyed on Unit, so this check reads the
        // battery state from first composition and later battery changes do not re-pick the image.
        val isBatLow = topBarUiState.batteryIcon == BatteryLevel.LOW || topBarUiState.batteryIcon == BatteryLevel.CRITICAL
        mainVM.pickStartImage(isBatLow)
        // The loop ends only when the effect's coroutine is cancelled as MainScreen leaves
        // composition; taps do not reset the timer, so an automatic advance can follow a tap by
        // less than five seconds.
        while (true) {
            delay(5000)
            mainVM.nextLine()
        }
    }

    /**
     * Rebuilt on every recomposition; each route string must be registered on nav's graph, or
     * navigate throws when the button is pressed.
     */
    val buttons = listOf(
        SideMenuButton(
            icon = Icons.Default.Checkroom,
            contentDescription = "Wardrobe",
            onClick = { nav.navigate("wardrobe") },
        ),
        SideMenuButton(
            icon = Icons.Default.Medication,
            contentDescription = "Medicine",
            onClick = { nav.navigate("medicine") }
        ),
        SideMenuButton(
            icon = Icons.Default.Apartment,
            contentDescription = "Work",
            onClick = { nav.navigate("work") }
        )
    )



    Box(modifier = Modifier.fillMaxSize()) {
        // This area and the menu are siblings, and the menu is declared later, so it is drawn on
        // top and its buttons receive their own taps instead of advancing the line.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(interactionSource = interaction, indication = null) { mainVM.nextLine() }
        ) {
            // Anchored to the bottom and shifted 50dp further down; FillWidth scales the image to
            // the full width and sets its height by the aspect ratio.
            Image(
                painter = painterResource(mainUiState.mainImageSource),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = 50.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
            // With no alignment it sits at the Box's top-start, 150dp below the top and 12dp in
            // from the left.
            Text(
                text = mainUiState.line,
                modifier = Modifier.padding(start = 12.dp, top = 150.dp)
            )
        }
        RightSideMenu(buttons, modifier = Modifier.align(Alignment.TopEnd).padding(end = 12.dp))
    }
}

@Composable
fun RightSideMenu(
    buttons: List<SideMenuButton>,
    modifier: Modifier = Modifier
) {
    // Buttons stack top to bottom in list order, 12dp apart and centred on each other.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        buttons.forEach { button ->
            SideMenuCircleButton(button)
        }
    }
}

@Composable
fun SideMenuCircleButton(button: SideMenuButton) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Surface gives the 56dp circular background, the border is drawn around the
        // IconButton in onSurface, and the icon is tinted onPrimary.
        Surface(
            modifier = Modifier
                .size(56.dp),
            shape = CircleShape,
        ) {
            IconButton(
                onClick = button.onClick,
                modifier = Modifier.border(
                    width = 2.dp,
                    color = MaterialTheme.colorScheme.onSurface,
                    shape = CircleShape
                )
            ) {
                Icon(
                    imageVector = button.icon,
                    contentDescription = button.contentDescription,
                    modifier = Modifier.size(30.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
        }
        Text(
            text = button.contentDescription,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}
