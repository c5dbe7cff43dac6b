/*
 * Shows the customer type content as a Voyager screen inside a Material 3 Scaffold. The scaffold's
 * snackbar host and the content share one SnackbarHostState, so messages the content posts appear
 * here. Back pops this screen off the navigator.
 */
package snr.sollero.feature.master

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class CustomerTypeFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager navigator is present in the composition.
        val navigator = LocalNavigator.currentOrThrow
        // remember keeps the same SnackbarHostState across recompositions, so queued snackbars are
        // not lost.
        val snackbarHostState = remember { SnackbarHostState() }

        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { padding ->
            CustomerTypeContent(
                onBack = { navigator.pop() },
                snackbarHostState = snackbarHostState
            )
        }
    }
}
