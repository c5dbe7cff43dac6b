/*
 * Voyager screen that shows the service reminder content on the shared gradient background and
 * pops itself when back is pressed.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class ReminderServisFullScreenBinding(
) : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no navigator is provided, so this screen must run inside a
        // Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground(
            content = {
                ReminderServisScreen(
                    onBack = { navigator.pop() },
                    )
            },
        )
    }
}
