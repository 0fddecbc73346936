/*
 * Shows a scaffold whose top bar displays a time-and-day text and a battery icon, with a
 * navigation host beneath it that switches between four screens. Battery data comes from a
 * broadcast receiver that lives as long as AppNavHost is composed and pushes the raw level into
 * TopBarViewModel. The view model's state flow feeds the title composables, which turn that state
 * into text and an icon.
 */
package com.example.mypatheticdoglife.ui.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Battery2Bar
import androidx.compose.material.icons.filled.Battery4Bar
import androidx.compose.material.icons.filled.Battery6Bar
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import com.example.mypatheticdoglife.viewmodel.BatteryLevel
import com.example.mypatheticdoglife.viewmodel.TopBarUiState
import com.example.mypatheticdoglife.viewmodel.TopBarViewModel

/**
 * The caller owns navController, and topBarVM defaults to the view model scoped to the current
 * owner, so every composable here shares one instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppNavHost(
    navController: NavHostController,
    topBarVM: TopBarViewModel = viewModel()
) {
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // Collecting the flow as state recomposes the title whenever the view model emits a new time
    // or battery level.
    val state by topBarVM.uiState.collectAsState()

    val context = LocalContext.current

    // Tracking battery charge level
    DisposableEffect(Unit) {
        val batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent is ignored, so the view model is only called with real broadcasts.
                intent?.let {
                    // Missing extras yield -1, which is forwarded unchanged for the view model to
                    // handle.
                    val percentage = it.getIntExtra("level", -1)
                    topBarVM.updateBatteryPercentage(percentage)
                }
            }
        }
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Battery-changed broadcasts are sticky, so the current level arrives right after
        // registration without waiting for a change.
        context.registerReceiver(batteryReceiver, filter)
        // Unregistering when the composable leaves composition keeps the receiver from outliving
        // the screen.
        onDispose { context.unregisterReceiver(batteryReceiver) }
    }
    // The top bar's container colours are transparent, so whatever lies behind it shows through.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TopBarTitle(state = state)
                },
                colors = TopAppBarColors(
                    Color.Transparent,
                    Color.Transparent,
                    MaterialTheme.colorScheme.onPrimary,
                    MaterialTheme.colorScheme.onPrimary,
                    MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { innerPadding ->
        NavHost(
            navController,
            startDestination = "main",
            Modifier.padding(innerPadding)
        ) {
            // Only the main screen gets topBarVM, sharing the same state the top bar renders.
            composable("main") { MainScreen(navController, topBarVM) }
            composable("medicine") { MedicineScreen(navController) }
            composable("wardrobe") { WardrobeScreen(navController) }
            composable("work") { WorkScreen(navController) }
        }
    }
}

/**
 * Places the time text and battery icon in one centred row with an 8 dp gap.
 */
@Composable
fun TopBarTitle(state: TopBarUiState) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(state.timeAndDay)
        Spacer(Modifier.width(8.dp))
        BatteryIcon(state.batteryIcon)
    }
}

@Composable
fun BatteryIcon(level: BatteryLevel) {
    // The `when` has no else branch, so any new BatteryLevel constant fails to compile until it
    // gets an icon here.
    val icon = when (level) {
        BatteryLevel.FULL -> Icons.Default.BatteryFull
        BatteryLevel.HIGH -> Icons.Default.Battery6Bar
        BatteryLevel.MEDIUM -> Icons.Default.Battery4Bar
        BatteryLevel.LOW -> Icons.Default.Battery2Bar
        BatteryLevel.CRITICAL -> Icons.Default.BatteryAlert
    }
    // The bar icons are rotated 90 degrees to lie sideways, and they have no content description.
    Icon(icon, contentDescription = null, Modifier.rotate(90f))
}
