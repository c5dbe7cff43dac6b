/*
 * Renders one reservation as a row: the left side shows the name and a summary line, and the right
 * side shows a status badge over a row of action buttons. The status string decides the badge
 * colour and which action button appears, and "Batal" is always shown. Each button's click handler
 * is built by an action helper from the coroutine scope, the entity and the shared reservation
 * list state, and is remembered per scope and entity.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.ReservasiEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.theme.isianLembut

class ReservasiItemContent(
    private val entity: ReservasiEntity,
    private val scope: CoroutineScope,
    private val listReservasi: MutableState<List<ReservasiEntity>>
) : @Composable () -> Unit {
    /**
     * Reads `entity` once per composition, so a changed reservation shows up only when a new
     * instance with the new entity is composed.
     */
    @Composable
    override fun invoke() {
        // The left column has weight 1f, so it takes all width left over after the right column is
        // measured at its content size.
        Row(
            modifier = Modifier
                .padding(CommonUiDimens.spacingMd)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // KIRI: Nama + Tanggal/Jam/Meja
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = entity.nama,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Builds a one-line summary, e.g. tanggal "12-05", jam "19:00", 4 people and table
                // 7 give "12-05 19:00 - 4 orang - Meja 7".
                Text(
                    text = "${entity.tanggal} ${entity.jam} - ${entity.jumlahOrang} orang - Meja ${entity.noMeja}",
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // KANAN: Status + Tombol-tombol
            Column(
                horizontalAlignment = Alignment.End
            ) {

                // Status badge
                Surface(
                    shape = MaterialTheme.shapes.extraSmall,
                    color = when (entity.status) {
                        "DIPROSES" -> MaterialTheme.colorScheme.surfaceVariant
                        "DIKONFIRMASI" -> isianLembut(MaterialTheme.colorScheme.tertiary)
                        "CHECK_IN" -> isianLembut(MaterialTheme.colorScheme.primary)
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    }
                ) {
                    // Underscores become spaces for display, so "CHECK_IN" reads "CHECK IN" while
                    // the colour check above still matches the raw value.
                    Text(
                        text = entity.status.replace("_", " ")
                    )
                }

                Spacer(Modifier.height(4.dp))

                // Action buttons
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Tombol OK jika DIPROSES
                    if (entity.status == "DIPROSES") {
                        // Keyed on scope and entity, so the handler is rebuilt only when one of
                        // those changes and is reused across other recompositions.
                        val onOkClick = remember(scope, entity) {
                            okClickAction(scope, entity, listReservasi)
                        }
                        CustomOutlinedButton(
                            text = "OK",
                            onClick = onOkClick
                        )
                    }
                    // Tombol Check-In jika DIKONFIRMASI
                    if (entity.status == "DIKONFIRMASI") {
                        // The three status checks match different exact strings, so at most one of
                        // OK, Check-In or Selesai is shown, and none for any other status.
                        val onCheckInClick = remember(scope, entity) {
                            checkInClickAction(scope, entity, listReservasi)
                        }
                        CustomButton(
                            text = "Check-In",
                            onClick = onCheckInClick
                        )
                    }
                    // Tombol Selesai jika CHECK_IN
                    if (entity.status == "CHECK_IN") {
                        // The Selesai handler is built the same way, from the scope, the entity
                        // and the shared list state.
                        val onSelesaiClick = remember(scope, entity) {
                            selesaiClickAction(scope, entity, listReservasi)
                        }
                        CustomButton(
                            text = "Selesai",
                            onClick = onSelesaiClick
                        )
                    }
                    // Tombol Batal selalu muncul
                    val onBatalClick = remember(scope, entity) {
                        // Built outside any status check, so every status, including unknown ones,
                        // gets a cancel handler.
                        batalClickAction(scope, entity, listReservasi)
                    }
                    CustomOutlinedButton(
                        text = "Batal",
                        onClick = onBatalClick
                    )
                }
            }
        }
    }
}
