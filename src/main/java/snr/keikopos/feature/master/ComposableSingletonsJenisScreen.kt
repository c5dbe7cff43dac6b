/*
 * Shared, stateless composable lambdas, each built once when the object loads. One draws a grid
 * cell for a JenisModel based on which DataGridColumn it is in. The others supply a search icon, a
 * centered message for an empty lazy list, and a help action for a row slot.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.models.JenisModel

internal object ComposableSingletonsJenisScreen {
  @JvmField
  val lambda_464754129: @Composable () -> Unit =
      @Composable {
        // A null contentDescription means accessibility services treat the icon as decorative.
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
      }

  @JvmField
  val lambda_2016745500: @Composable (JenisModel, DataGridColumn) -> Unit =
      @Composable { item, kolom ->
        if (kolom.key == "kode") {
          BadgeBox(
              text = item.kode,
              color = MaterialTheme.colorScheme.secondary,
          )
        } else {
          Text(
              text = item.nama ?: "",
              overflow = TextOverflow.Ellipsis,
              maxLines = 1
          )
        }
      }

  @JvmField
  val lambda_255718272: @Composable LazyItemScope.() -> Unit =
      @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
          Text("Tidak ada data.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
      }

  @JvmField
  val lambda_1400214711: @Composable RowScope.() -> Unit =
      @Composable {
        HelpButton("Jenis")
      }
}
