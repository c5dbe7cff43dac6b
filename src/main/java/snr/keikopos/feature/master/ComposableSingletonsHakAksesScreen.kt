/*
 * Keeps the Hak Akses screen's top-bar help action as one composable lambda, created once and
 * shared by every caller.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

    internal object ComposableSingletonsHakAksesScreen {

        val helpAction: @Composable RowScope.() -> Unit = {
            HelpButton("Hak Akses")
        }

    }
