/*
 * Renders one cash-advance row and the empty-list text. A delete is requested by writing the
 * entity into a remembered state; an effect keyed on that value calls onHapus once.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KasBonKaryawanEntity

/** Satu baris kas bon; tombol hapus menyerahkan entitasnya ke [onHapus]. */
@Composable
internal fun kasBonBarisContent(baris: KasBonBaris, onHapus: (KasBonKaryawanEntity) -> Unit) {
    val target = remember { mutableStateOf<KasBonKaryawanEntity?>(null) }
    // Resetting to null afterwards lets a later delete request start the effect again.
    LaunchedEffect(target.value) { target.value?.let { onHapus(it); target.value = null } }
    KasBonBarisContent(baris, target)()
}

@Composable
internal fun kasBonKosong() =
    Text("Belum ada kas bon.", Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
