/*
 * Renders the payroll feature's employee card and period summary card, plus the thousands
 * formatter both use for rupiah amounts. KartuKaryawan shows one KaryawanEntity with its active
 * badge, identity fields and base salary, and hands click, edit and delete taps to callbacks
 * supplied by the caller. KartuRekapGaji only displays a HitungGaji.Rekap alongside a remaining
 * balance and a status label it is given, and computes none of these itself. Every money figure
 * passes through formatRibuan, so fractions are dropped and digits are grouped with dots.
 */
package snr.keikopos.feature.penggajian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomIconButton
import snr.keikopos.shared.penggajian.HitungGaji
import snr.keikopos.theme.successSoft

@Composable
fun KartuKaryawan(
    karyawan: KaryawanEntity,
    onKlik: () -> Unit,
    onUbah: () -> Unit,
    onHapus: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A null flag counts as active, and only an explicit value other than 1 gives the Non-aktif
    // badge: null becomes Aktif, 0 becomes Non-aktif.
    val aktif = (karyawan.aktif ?: 1) == 1
    CommonSurfaceCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        onClick = onKlik
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all width left over, so the two icon buttons keep
            // their size at the right edge.
            Column(Modifier.weight(1f)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        "${karyawan.id} • ${karyawan.nama}",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.width(8.dp))
                    BadgeBox(
                        if (aktif) "Aktif" else "Non-aktif",
                        if (aktif) successSoft
                        else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Null or blank NIK, NPWP and jabatan each print as "-", so every label always has
                // a value after it.
                Text(
                    "NIK: ${karyawan.nik?.takeIf { it.isNotBlank() } ?: "-"} • " +
                            "NPWP: ${karyawan.npwp?.takeIf { it.isNotBlank() } ?: "-"} • " +
                            "Jabatan: ${karyawan.jabatan?.takeIf { it.isNotBlank() } ?: "-"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // A missing base salary prints as Rp 0, and a missing PTKP status prints as "-".
                Text(
                    "Gaji pokok: Rp ${formatRibuan(karyawan.gajiPokok ?: 0.0)} • " +
                            "PTKP: ${karyawan.statusPtkp?.takeIf { it.isNotBlank() } ?: "-"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons only invoke the given callbacks, and this card does no editing or
                // deleting itself.
                CustomIconButton(
                    icon = Icons.Default.Edit,
                    onClick = onUbah,
                    contentDescription = "Ubah",
                    tooltip = "Ubah data karyawan"
                )
                CustomIconButton(
                    icon = Icons.Default.Delete,
                    tint = MaterialTheme.colorScheme.error,
                    onClick = onHapus,
                    contentDescription = "Hapus",
                    tooltip = "Hapus karyawan"
                )
            }
        }
    }
}

@Composable
fun KartuRekapGaji(
    periode: String,
    rekap: HitungGaji.Rekap,
    sisaTotal: Double,
    labelStatus: String,
    modifier: Modifier = Modifier
) {
    CommonSurfaceCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        Column(Modifier.fillMaxWidth().padding(12.dp)) {
            Text("Rekap periode $periode", fontWeight = FontWeight.SemiBold)
            Text("Total bruto: Rp ${formatRibuan(rekap.totalBruto)}")
            Text("Total tunjangan: Rp ${formatRibuan(rekap.totalTunjangan)}")
            Text("Total potongan: Rp ${formatRibuan(rekap.totalPotongan)}")
            Text("Total PPh 21: Rp ${formatRibuan(rekap.totalPph)}")
            Text(
                "Total neto (jadi utang gaji): Rp ${formatRibuan(rekap.totalNeto)}",
                fontWeight = FontWeight.SemiBold
            )
            // Only a remainder above 0.01 gets a line, so 0.005, zero or any negative sisaTotal
            // prints nothing here.
            if (sisaTotal > 0.01) {
                Text(
                    "Sisa belum dibayar: Rp ${formatRibuan(sisaTotal)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The label text is shown as passed in, and this card records no payment.
            Text(
                "Status: $labelStatus — pembayaran dicatat pada menu Pelunasan Gaji",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** Format ribuan titik, mis. 7500000.0 -> "7.500.000". */
fun formatRibuan(v: Double): String {
    // The sign is removed before grouping so the minus never falls inside a digit group, and
    // toLong drops the fraction toward zero: 1234.99 becomes 1234.
    val bulat = kotlin.math.abs(v).toLong()
    // Reversing first lets chunked(3) group from the units end: 7500000 becomes "0000057", then
    // chunks "000","005","7", joined "000.005.7", reversed "7.500.000".
    val s = bulat.toString().reversed().chunked(3).joinToString(".").reversed()
    // The sign is added back in front of the grouped digits: -1234.5 gives "-1.234".
    return if (v < 0) "-$s" else s
}
