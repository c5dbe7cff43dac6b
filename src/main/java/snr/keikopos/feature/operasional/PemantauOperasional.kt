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
import kotlin.time.Clock
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.sections.exportRingkasanOperasional
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.shared.operasional.PresetPeriode
import snr.keikopos.shared.operasional.RentangPeriode
import snr.keikopos.shared.operasional.rentangPeriode

/** Label tampil rentang, contoh "04/06/2026 – 08/06/2026"; satu hari = satu tanggal. */
internal fun labelRentang(r: RentangPeriode): String {
    fun tampil(iso: String) = if (iso.length < 10) iso else "${iso.substring(8, 10)}/${iso.substring(5, 7)}/${iso.substring(0, 4)}"
    return if (r.dari == r.sampai) tampil(r.dari) else "${tampil(r.dari)} – ${tampil(r.sampai)}"
}

/**
 * Pemantau Operasional: uang, dagang, stok, tagihan dan orang untuk satu preset periode, daftar yang
 * perlu perhatian, dan ekspor ringkasannya ke XLSX.
 */
@Composable
fun PemantauOperasional(awal: PresetPeriode = PresetPeriode.BULAN_INI) {
    var st by remember { mutableStateOf(PemantauOperasionalUiState(preset = awal)) }
    val pesanEkspor = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    LaunchedEffect(st.preset) {
        val hari = Clock.System.todayIn(TimeZone.currentSystemDefault())
        val r = rentangPeriode(st.preset, hari, st.dari, st.sampai)
        st = st.copy(memuat = true, dari = r.dari, sampai = r.sampai, labelPeriode = labelRentang(r))
        st = runCatching { muatRingkasanOperasional(DatabaseHelper.database, r, hari.toString()) }
            .fold({ st.copy(ringkasan = it, memuat = false, galat = null) }, { st.copy(memuat = false, galat = it.message) })
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PresetPeriode.entries.filter { it != PresetPeriode.BEBAS }.forEach { p ->
                FilterChip(selected = p == st.preset, onClick = { st = st.copy(preset = p) }, label = { Text(p.label) })
            }
        }
        st.galat?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val r = st.ringkasan ?: return@Column Text(if (st.memuat) "Memuat…" else "")
        CustomButton("Ekspor XLSX", onClick = { scope.launch { exportRingkasanOperasional(r, st, pesanEkspor) } })
        if (pesanEkspor.value.isNotBlank()) Text(pesanEkspor.value, style = MaterialTheme.typography.bodySmall)
        KotakUang(r.uang, st.labelPeriode)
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
