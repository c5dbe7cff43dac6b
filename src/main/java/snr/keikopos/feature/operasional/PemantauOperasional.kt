/*
 * Shows the summary held by a view model for one period preset, with chips to switch preset, a
 * toggled list of source transactions under the money box, the attention list and an export
 * button. The view model's state is read on each recomposition. The summary stays null until
 * loaded, and the body below the error line is skipped until then.
 */
package snr.keikopos.feature.operasional

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.feature.sections.exportRingkasanOperasional
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.shared.operasional.PresetPeriode

/**
 * Pemantau Operasional: uang, dagang, stok, tagihan dan orang untuk satu preset periode, daftar yang
 * perlu perhatian, dan ekspor ringkasannya ke XLSX.
 */
@Composable
fun PemantauOperasional(awal: PresetPeriode = PresetPeriode.BULAN_INI) {
    val vm = remember { PemantauOperasionalViewModel() }
    val st = vm.state
    // Key of the money figure whose source rows are open; null means none are open.
    var kunciSumber by remember { mutableStateOf<String?>(null) }
    val pesanEkspor = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Reloads whenever the caller passes a different starting preset. Chip clicks go through
    // ubahPreset instead.
    LaunchedEffect(awal) { vm.muatPreset(awal) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // BEBAS is left out of the chips.
            PresetPeriode.entries.filter { it != PresetPeriode.BEBAS }.forEach { p ->
                FilterChip(selected = p == st.preset, onClick = { vm.ubahPreset(p) }, label = { Text(p.label) })
            }
        }
        st.galat?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Returns from the Column early: without a summary it shows "Memuat…" while loading or an
        // empty text, and nothing below is drawn. An error still shows above.
        val r = st.ringkasan ?: return@Column Text(if (st.memuat) "Memuat…" else "")
        // Runs in the composition's coroutine scope, so the export is cancelled if this screen
        // leaves composition. The message state is handed to the export call and shown below when
        // it is not blank.
        CustomButton("Ekspor XLSX", onClick = { scope.launch { exportRingkasanOperasional(r, st, pesanEkspor) } })
        if (pesanEkspor.value.isNotBlank()) Text(pesanEkspor.value, style = MaterialTheme.typography.bodySmall)
        // Clicking the open key again closes it: with "a" open, "a" maps to null, while "b"
        // switches the view to b.
        KotakUang(r.uang, st.labelPeriode, onSumber = { kunciSumber = it.takeIf { k -> k != kunciSumber } })
        kunciSumber?.let { k ->
            CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 12.dp) {
                // A key absent from sumber gives an empty list and the empty message.
                val baris = st.sumber[k].orEmpty()
                if (baris.isEmpty()) Text("Tidak ada transaksi.")
                baris.forEach { Text("${it.tanggal.orEmpty().take(10)} · ${it.noTrx} · ${it.lawan} · ${it.keterangan} · ${rupiah(it.nilai)}") }
            }
        }
        DaftarPerhatian(r.perhatian, onBukaLayar = {})
        CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 12.dp) {
            Text("Dagang, stok, tagihan, orang", style = MaterialTheme.typography.titleSmall)
            r.dagang.terlaris.forEach { Text("Terlaris — ${it.nama}: ${angka(it.qty)} · ${rupiah(it.nilai)}") }
            r.dagang.belanjaPerSupplier.forEach { Text("Belanja — ${it.nama}: ${it.jumlahNota} nota · ${rupiah(it.nilai)}") }
            Text("Void: ${r.dagang.voidJumlah} nota · ${rupiah(r.dagang.voidNilai)}; pesanan belum terkirim ${r.dagang.pesananBelumTerkirim}")
            Text("Nilai stok ${rupiah(r.stok.nilaiStok)}; menipis / minus / nol: ${r.stok.menipis} / ${r.stok.minus} / ${r.stok.nol}")
            Text("Piutang ${rupiah(r.tagihan.piutangSaldo)} (jatuh tempo ${rupiah(r.tagihan.piutangJatuhTempo)}); hutang ${rupiah(r.tagihan.hutangSaldo)}")
            Text("Karyawan ${r.orang.jumlahKaryawan}; gaji dibayar ${rupiah(r.orang.gajiDibayar)}; kas bon ${rupiah(r.orang.kasBonOutstanding)}")
        }
    }
}
