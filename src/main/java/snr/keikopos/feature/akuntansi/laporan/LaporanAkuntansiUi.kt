package snr.keikopos.feature.akuntansi.laporan

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.ZoneId
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.theme.erpTabularTextStyle

/** Awal hari "yyyy-MM-dd" (zona perangkat) dalam millis; null bila teks bukan tanggal. */
internal fun tanggalKeMs(tanggal: String): Long? =
    runCatching { LocalDate.parse(tanggal.trim().take(10)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        .getOrNull()

internal fun hariIni(): String = LocalDate.now().toString()

internal fun awalBulanIni(): String = LocalDate.now().withDayOfMonth(1).toString()

/** Satu baris "nama ....... jumlah" laporan keuangan; angka negatif dalam kurung. */
@Composable
internal fun BarisNilai(nama: String, nilai: Double, tebal: Boolean = false, indent: Int = 0) {
    Row(Modifier.fillMaxWidth().padding(start = (indent * 16).dp, top = 2.dp, bottom = 2.dp)) {
        Text(
            nama,
            Modifier.weight(1f),
            fontWeight = if (tebal) FontWeight.Bold else null,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            uangLaporan(nilai),
            textAlign = TextAlign.End,
            fontWeight = if (tebal) FontWeight.Bold else null,
            style = erpTabularTextStyle(MaterialTheme.typography.bodyMedium),
            color = if (nilai < 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        )
    }
}

internal fun uangLaporan(v: Double): String =
    if (v < 0) "(${formatThousandSeparator(-v)})" else formatThousandSeparator(v)
