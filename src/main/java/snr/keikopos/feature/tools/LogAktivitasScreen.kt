/*
 * Shows a searchable list of the operator actions recorded on this device. Each change to the
 * search text restarts a background call to cariAksi. The first part of its result becomes the
 * rows shown, and the size of the second part becomes the total. A summary line compares the two
 * counts. BarisLog draws each row, using labelAksi and waktuTeks to turn the action code and the
 * millisecond timestamp into readable text.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.shared.repository.AksiEntry
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.theme.rememberErpColors

@Composable
fun LogAktivitasScreen(onBack: () -> Unit) {
    // Log aktivitas: riwayat aksi operator (jual/beli/void/hapus master/sensitif)
    // di perangkat ini.
    var cari by remember { mutableStateOf("") }
    // entri holds the rows currently displayed. total keeps only the size of cariAksi's second
    // result, so the summary can tell an empty log apart from a search that matched nothing.
    var entri by remember { mutableStateOf<List<AksiEntry>>(emptyList()) }
    var total by remember { mutableStateOf(0) }
    var memuat by remember { mutableStateOf(true) }
    val erp = rememberErpColors()

    // The effect is keyed on cari, so each edit cancels any search still running and starts a new
    // one. memuat is set first so the summary shows the loading text until the new result arrives.
    LaunchedEffect(cari) {
        memuat = true
        // The search runs on Dispatchers.Default, which keeps it off the main thread while the
        // screen stays responsive.
        val hasil = withContext(Dispatchers.Default) { snr.keikopos.shared.repository.cariAksi(cari) }
        entri = hasil.first
        total = hasil.second.size
        memuat = false
    }

    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(
            title = "Log Aktifitas",
            subtitle = "Riwayat aksi operator di perangkat ini",
            onBack = onBack
        )

        // On wide screens the content takes 75% of the width and is centered; otherwise it fills
        // the full width.
        Column(
            Modifier.fillMaxWidth(if (CommonUiDimens.isWideScreen()) 0.75f else 1f)
                .fillMaxSize().padding(CommonUiDimens.spacingMd)
                .align(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            CommonSurfaceCard(Modifier.fillMaxWidth(), if (CommonUiDimens.isDesktopLayoutActive()) erp.bgSurface else MaterialTheme.colorScheme.surface) {
                Column(Modifier.padding(CommonUiDimens.spacingSm)) {
                    CustomInput(
                        value = cari,
                        onValueChange = { cari = it },
                        label = "Cari aksi, user, atau kunci",
                        placeholder = "mis. hapus_master, simpan_jual, nama kasir..."
                    )
                    Spacer(Modifier.height(CommonUiDimens.spacingXs))
                    // Ringkasan hasil: jumlah aksi yang tampil dibanding total,
                    // supaya operator paham apakah daftar ini lengkap atau sudah ter-filter.
                    val pesan = when {
                        memuat -> "Memuat log..."
                        // The order of these branches matters. Loading wins first. An empty list
                        // with a total of 0 means nothing has been recorded yet, while an empty
                        // list with a nonzero total means the query filtered everything out. For
                        // example, 20 rows with a total of 50 gives "20 aksi ditampilkan dari 50
                        // terakhir.", and 50 of 50 ends with just ".".
                        entri.isEmpty() && total == 0 -> "Belum ada catatan aksi di perangkat ini."
                        entri.isEmpty() -> "Tidak ada aksi yang cocok dengan \"$cari\"."
                        else -> "${entri.size} aksi ditampilkan" +
                            if (entri.size < total) " dari $total terakhir." else "."
                    }
                    Text(pesan, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
            }

            CommonSurfaceCard(Modifier.fillMaxSize(), if (CommonUiDimens.isDesktopLayoutActive()) erp.bgSurface else MaterialTheme.colorScheme.surface) {
                LazyColumn(Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm)) {
                    // Rows are keyed by id so items keep their identity when the list changes.
                    // LazyColumn rejects duplicate keys, so ids must be unique within entri.
                    items(entri, key = { it.id }) { BarisLog(it) }
                }
            }
        }
    }
}

/**
 * Known action codes get fixed labels. Any other code falls back to the code with underscores
 * turned into spaces, e.g. "ubah_harga" becomes "ubah harga", which BarisLog then shows as "Ubah
 * harga".
 */
private fun labelAksi(aksi: String): String = when (aksi) {
    "simpan_jual" -> "Simpan penjualan"
    "void_jual" -> "Void faktur"
    "retur_jual" -> "Retur penjualan"
    "beli_simpan" -> "Simpan pembelian"
    "beli_void" -> "Void nota beli"
    "retur_beli" -> "Retur pembelian"
    "spk_simpan" -> "Simpan SPK"
    "kirim_rekanan" -> "Kirim ke rekanan"
    "tambah_bahan_spk" -> "Tambah bahan SPK"
    "hapus_master" -> "Hapus master"
    "hapus_coa" -> "Hapus akun"
    "force_pull_master" -> "Force pull master"
    "pulihkan_nota" -> "Pulihkan nota"
    "reset_point_customer" -> "Reset point customer"
    "reset_transaksi" -> "Reset data transaksi"
    "stock_opname_hapus" -> "Hapus stock opname"
    "login_master" -> "Login master"
    "pindah_tenant" -> "Pindah tenant"
    "logout" -> "Logout"
    "salin_db_unduh" -> "Unduh salinan DB"
    else -> aksi.replace('_', ' ')
}

/**
 * Converts epoch milliseconds into the device's current time zone as day/month hour:minute:second,
 * without a year. For example, 5 March at 09:07:03 becomes "05/03 09:07:03". If the conversion
 * throws, it shows the whole seconds since the epoch instead.
 */
private fun waktuTeks(ms: Long): String = try {
    val ldt = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    // Left-pads to two digits, so 7 becomes "07".
    fun p(n: Int) = n.toString().padStart(2, '0')
    "${p(ldt.day)}/${p(ldt.month.number)} ${p(ldt.hour)}:${p(ldt.minute)}:${p(ldt.second)}"
} catch (e: Exception) { (ms / 1000).toString() }

/**
 * Draws one entry in three parts: the action label with its time, an optional detail line, and a
 * technical trail.
 */
@Composable
private fun BarisLog(e: AksiEntry) {
    Column(Modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingXs)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            if (CommonUiDimens.isDesktopLayoutActive()) {
                // The desktop layout shows the label as an info pill, while other layouts use bold
                // text. replaceFirstChar capitalizes the first letter, which matters for fallback
                // labels.
                ErpStatusPill(labelAksi(e.aksi).replaceFirstChar { it.uppercase() }, tone = ErpPillTone.INFO)
            } else {
                Text(labelAksi(e.aksi).replaceFirstChar { it.uppercase() }, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            }
            Text(waktuTeks(e.waktu), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        // Rincian aksi: entitas, kunci, jumlah baris, user, dan keterangan bila ada.
        val rincian = mutableListOf<String>()
        // Blank fields are skipped so the " · " separator never surrounds empty text. The row
        // count appears only when it is positive.
        if (e.entity.isNotBlank()) rincian.add(e.entity)
        if (e.kunci.isNotBlank()) rincian.add(e.kunci)
        if (e.n > 0) rincian.add("${e.n} baris")
        if (e.user.isNotBlank()) rincian.add("oleh ${e.user}")
        if (e.ket.isNotBlank()) rincian.add(e.ket)
        val isiRincian = rincian.joinToString(" · ")
        // If every detail field is blank and n is not positive, the detail line is left out
        // entirely.
        if (isiRincian.isNotBlank()) {
            Text(isiRincian, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        // Jejak teknis: perangkat, terminal, mode, versi aplikasi, dan status kirim.
        val jejak = mutableListOf<String>()
        // Only the first 8 characters of the device identifier are shown.
        if (e.perangkat.isNotBlank()) jejak.add(e.perangkat.take(8))
        if (e.terminal.isNotBlank()) jejak.add(e.terminal)
        if (e.mode.isNotBlank()) jejak.add(e.mode)
        if (e.appVersion.isNotBlank()) jejak.add(e.appVersion)
        // The sent status is always added, so the trail line always appears, unlike the detail
        // line.
        jejak.add(if (e.terkirim) "terkirim" else "menunggu kirim")
        Text(
            jejak.joinToString(" · "),
            color = MaterialTheme.colorScheme.outline,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
