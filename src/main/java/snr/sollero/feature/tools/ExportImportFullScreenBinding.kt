/*
 * Shows an export/import screen inside a navigation stack: Content takes the current navigator,
 * draws ExportImportScreen on a gradient background and gives it a back action that pops this
 * screen.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.tools.ExportImportScreen

internal class ExportImportFullScreenBinding : Screen {


    @Composable
    override fun Content() {
        // Throws if no navigator is provided, so this screen must be shown inside a Navigator.
        val navigator = LocalNavigator.currentOrThrow
            CommonGradientBackground {
                // Keyed on navigator, so the same callback is reused across recompositions.
                val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }

                ExportImportScreen(onBack = onBack)
            }
        }
    }
