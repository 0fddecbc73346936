package com.example.mypatheticdoglife

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.navigation.compose.rememberNavController
import com.example.mypatheticdoglife.ui.screens.AppNavHost

/**
 * MainActivity es el punto de entrada a la aplicación.
 *
 * Esta actividad configura la interfaz de usuario utilizando Jetpack Compose, habilita el modo EdgeToEdge,
 * y muestra la pantalla principal.
 */
class MainActivity : ComponentActivity() {
    /**
     * onCreate()
     * Este método se invoca cuando la actividad se crea por primera vez.
     * Aquí se habilita el modo EdgeToEdge y se establece el contenido de la interfaz de usuario usando Compose.
     *
     * @param savedInstanceState Estado guardado de la instancia anterior de la actividad, si existe.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window already draws behind the system bars when Compose
        // first lays out.
        enableEdgeToEdge()
        setContent {
            // Mostramos la pantalla principal.
            AppNavHost(navController = rememberNavController())
        }
    }
}
