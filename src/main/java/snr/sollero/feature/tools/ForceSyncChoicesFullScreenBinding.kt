/*
 * Wraps ForceSyncChoicesScreen as a Voyager Screen over the common gradient background, and pops
 * it off the navigator when its back action fires.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.tools.ForceSyncChoicesScreen

class ForceSyncChoicesFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no navigator is provided, so this screen must be shown inside
        // a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            ForceSyncChoicesScreen(
                onBack = {
                    navigator.pop()
                }
            )
        }
    }
}
