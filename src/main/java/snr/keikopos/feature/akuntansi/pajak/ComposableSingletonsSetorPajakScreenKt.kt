package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

/** Top app bar actions for the Setor Pajak screen: a help button. */
internal object ComposableSingletonsSetorPajakScreenKt {
  /**
   * Held in a val so the same lambda instance is reused across recompositions instead of rebuilt
   * each time.
   */
  internal val topBarActions: @Composable RowScope.() -> Unit

  init {
    topBarActions = { HelpButton("Setor Pajak") }
  }
}
