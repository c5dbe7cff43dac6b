package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/**
 * Voyager screen that hosts the table view full screen; closing it pops back.
 */
class MejaFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no navigator is provided.
        val navigator = LocalNavigator.currentOrThrow
        // Closing the full-screen table view returns to the previous screen
        MejaScreen { navigator.pop() }
    }
}
