/*
 * Keeps one ColumnScope composable lambda as a value in a singleton object, so every caller reuses
 * the same instance; it shows a 12 sp line of text in successSoft.
 */
package snr.sollero.feature.sections.home_android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import snr.sollero.theme.successSoft

internal object ComposableSingletonsHomeAndroidSection {
  // Content of KartuSeksi when nothing is pending today
  val isiTanpaTertunda: @Composable ColumnScope.() -> Unit = {
    Text("Tidak ada yang tertunda hari ini", color = successSoft, fontSize = 12.sp)
  }
}
