package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber

/** Satu baris riwayat retur. */
class BarisRiwayatRetur(
    val noTrx: String,
    val tanggal: String?,
    val pihak: String?,
    val noNota: String?,
    val total: Double,
    val metode: String?,
    val terhapus: Boolean,
)

/**
 * Layar retur bersama Retur Jual dan Retur Beli: nota asal dicari dengan nomornya, qty retur diisi
 * per baris nota (satuan nota), lalu disimpan dengan cara bayar tunai atau potong nota; riwayat
 * menampilkan retur yang berlaku atau yang terhapus, dengan Cetak, Hapus dan Pulihkan.
 */
@Composable
fun LayarRetur(
    judul: String,
    labelNota: String,
    labelPihak: String,
    muatNota: suspend (String) -> Pair<FakturPilihan, List<BarisNotaAsal>>?,
    simpan: suspend (FakturPilihan, List<BarisNotaAsal>, List<Double>, String) -> Pair<String, ToastLevel>,
    riwayat: suspend (Boolean) -> List<BarisRiwayatRetur>,
    hapus: suspend (String) -> Boolean,
    pulihkan: suspend (String) -> Boolean,
    cetak: suspend (String) -> String,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var noNota by remember { mutableStateOf("") }
    var faktur by remember { mutableStateOf<FakturPilihan?>(null) }
    var baris by remember { mutableStateOf<List<BarisNotaAsal>>(emptyList()) }
    val qty = remember { mutableStateListOf<String>() }
    var metode by remember { mutableStateOf("tunai") }
    var pesan by remember { mutableStateOf<Pair<String, ToastLevel>?>(null) }
    var lihatRiwayat by remember { mutableStateOf(false) }
    var tampilkanHapus by remember { mutableStateOf(false) }
    var daftar by remember { mutableStateOf<List<BarisRiwayatRetur>>(emptyList()) }
    var muatUlang by remember { mutableStateOf(0) }

    LaunchedEffect(lihatRiwayat, tampilkanHapus, muatUlang) {
        if (lihatRiwayat) daftar = runCatching { riwayat(tampilkanHapus) }.getOrDefault(emptyList())
    }
    fun jalankan(aksi: suspend () -> Pair<String, ToastLevel>) {
        scope.launch { pesan = try { aksi() } catch (e: Exception) { (e.message ?: e.toString()) to ToastLevel.Danger } }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onBack) { Text("Kembali") }
            Text(judul, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.weight(1f))
            OutlinedButton(onClick = { lihatRiwayat = !lihatRiwayat }) { Text(if (lihatRiwayat) "Retur Baru" else "Riwayat") }
        }
        pesan?.let { (teks, level) ->
            val warna = when (level) {
                ToastLevel.Success -> Color(0xFF2E7D32)
                ToastLevel.Danger -> MaterialTheme.colorScheme.error
                ToastLevel.Warning -> Color(0xFFE65100)
                ToastLevel.Info -> MaterialTheme.colorScheme.primary
            }
            Text(teks, color = warna)
        }
        if (lihatRiwayat) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = tampilkanHapus, onCheckedChange = { tampilkanHapus = it })
                Text("Tampilkan yang dihapus")
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                itemsIndexed(daftar) { _, r ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(r.noTrx, Modifier.width(150.dp))
                        Text(r.tanggal.orEmpty(), Modifier.width(160.dp))
                        Text(r.pihak.orEmpty(), Modifier.width(140.dp))
                        Text(r.noNota.orEmpty(), Modifier.width(150.dp))
                        Text(if (r.metode == "potong_nota") "Potong Nota" else "Tunai", Modifier.width(100.dp))
                        Text(formatCurrency(r.total), Modifier.width(110.dp))
                        TextButton(onClick = { jalankan { cetak(r.noTrx) to ToastLevel.Success } }) { Text("Cetak") }
                        if (r.terhapus) {
                            TextButton(onClick = {
                                jalankan { (if (pulihkan(r.noTrx)) "Transaksi berhasil dipulihkan" to ToastLevel.Success else "Gagal memulihkan transaksi" to ToastLevel.Danger).also { muatUlang++ } }
                            }) { Text("Pulihkan") }
                        } else {
                            TextButton(onClick = {
                                jalankan { (if (hapus(r.noTrx)) "Transaksi berhasil dihapus" to ToastLevel.Success else "Gagal menghapus transaksi" to ToastLevel.Danger).also { muatUlang++ } }
                            }) { Text("Hapus") }
                        }
                    }
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(noNota, { noNota = it }, label = { Text(labelNota) }, singleLine = true)
                Button(onClick = {
                    jalankan {
                        val hasil = muatNota(noNota)
                        faktur = hasil?.first
                        baris = hasil?.second.orEmpty()
                        qty.clear(); qty.addAll(baris.map { "" })
                        if (hasil == null) "Nota $noNota tidak ditemukan" to ToastLevel.Warning else "Nota ${hasil.first.noTrx} dimuat" to ToastLevel.Info
                    }
                }) { Text("Cari Faktur") }
            }
            faktur?.let { f ->
                Text("$labelPihak: ${f.nama.orEmpty()}   Tanggal: ${f.tanggal.orEmpty()}   Total: ${formatCurrency(f.total)}   Sisa: ${formatCurrency(f.sisa)}")
                LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    itemsIndexed(baris) { i, b ->
                        val konv = if (b.konversi > 0) b.konversi else 1.0
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(b.namaBarang ?: b.kodeBarang, Modifier.width(240.dp))
                            Text("Di nota: ${formatInputNumber(b.qty / konv)} ${b.satuan2.orEmpty()}", Modifier.width(160.dp))
                            Text("@ ${formatCurrency(b.harga * konv)}", Modifier.width(120.dp))
                            OutlinedTextField(qty.getOrElse(i) { "" }, { v -> if (i < qty.size) qty[i] = v }, label = { Text("Qty retur") }, singleLine = true, modifier = Modifier.width(120.dp))
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    for ((kunci, label) in listOf("tunai" to "Tunai", "potong_nota" to "Potong Nota")) {
                        Row(Modifier.selectable(metode == kunci) { metode = kunci }, verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(metode == kunci, null); Text(label)
                        }
                    }
                    Spacer(Modifier.width(16.dp))
                    Button(onClick = {
                        jalankan {
                            val hasil = simpan(f, baris, qty.map { it.replace(',', '.').toDoubleOrNull() ?: 0.0 }, metode)
                            if (hasil.second == ToastLevel.Success) {
                                faktur = null; baris = emptyList(); qty.clear(); noNota = ""
                            }
                            hasil
                        }
                    }) { Text("Simpan") }
                }
            }
        }
    }
}
