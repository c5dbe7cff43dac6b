/*
 * Voyager screen that shows JenisScreen over the common gradient background and pops itself off
 * the navigator stack on back.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class JenisFullScreenBinding() : Screen {

    @Composable
    override fun Content() {
        val navigator: Navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground() {
            // Keyed on navigator, so the same callback survives recomposition and is rebuilt only
            // when the navigator changes.
            val onBack = remember(navigator) { { navigator.pop() } }
            JenisScreen(
                onBack = onBack,
            )
        }

    }
}
