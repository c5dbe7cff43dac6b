package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.hardware.DokumenTitip
import snr.keikopos.hardware.NotaTitipPrinter
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * SPK: buat (produk, qty, biaya produksi, satu overhead), mulai (bahan keluar menurut BOM dan
 * jurnal mulai/overhead), kirim ke rekanan, terima hasil, tutup (stok produk masuk dengan HPP
 * hitungan dan jurnal selesai). SPK titip: bahan keluar saat dikirim ke rekanan (nota titip),
 * hasil diterima dengan fee jasa rekanan, rekanan dibayar, jaminan rekanan dicatat.
 */
@Composable
fun SPKScreen(onPop: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val spkRepo = remember { ProductionOrderRepository(DatabaseHelper.database) }
    val daftar = remember { mutableStateOf<List<ProductionOrderEntity>>(emptyList()) }
    val rekananList = remember { mutableStateOf<List<RekananEntity>>(emptyList()) }
    val repositorySwitcher = LocalRepositorySwitcher.current
    val selectedLokasi = remember { mutableStateOf("") }
    val listLokasi = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
    val kodeProduk = remember { mutableStateOf("") }
    val qty = remember { mutableStateOf("") }
    val biaya = remember { mutableStateOf("") }
    val overheadNama = remember { mutableStateOf("") }
    val overheadBiaya = remember { mutableStateOf("") }
    val rekananNama = remember { mutableStateOf("") }
    val qtyJadi = remember { mutableStateOf("") }
    val qtyGagal = remember { mutableStateOf("0") }
    val titip = remember { mutableStateOf(false) }
    val feeJasa = remember { mutableStateOf("") }
    val nominal = remember { mutableStateOf("") }
    val kodeAkunBayar = remember { mutableStateOf("") }
    val showKirimDialog = remember { mutableStateOf(false) }
    val kirimSpk = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val cetakData = remember { mutableStateOf(ProductionOrderEntity("", "", "")) }
    val showCetakDialog = remember { mutableStateOf(false) }
    val showJaminanDialog = remember { mutableStateOf(false) }
    val jaminanItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val startItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showStartDialog = remember { mutableStateOf(false) }
    val cancelItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCancelDialog = remember { mutableStateOf(false) }
    val terimaItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showTerimaDialog = remember { mutableStateOf(false) }
    val bayarItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showBayarDialog = remember { mutableStateOf(false) }
    val tutupItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showTutupDialog = remember { mutableStateOf(false) }
    val editTahapId = remember { mutableStateOf<String?>(null) }
    val editHargaTahap = remember { mutableStateOf("") }
    val editFeeTahap = remember { mutableStateOf("") }
    val editKirimTahap = remember { mutableStateOf("") }
    val editAdminTahap = remember { mutableStateOf("") }
    val editTglTahap = remember { mutableStateOf("") }
    val editFeeManual = remember { mutableStateOf(false) }
    val batalTerimaTahap = remember { mutableStateOf<ProductionResultEntity?>(null) }
    val cetakItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val footerDokumen = remember { mutableStateOf("") }
    val dokumenCetak = remember { mutableStateOf(DokumenTitip.NOTA_TITIP) }
    val printerCetak = remember { mutableStateOf("") }
    val riwayatBayar = remember { mutableStateOf<List<ProductionPaymentEntity>>(emptyList()) }
    val editBayar = remember { mutableStateOf<ProductionPaymentEntity?>(null) }
    val sumberProduksi = remember { SumberDataProduksi() }
    val loadData: suspend () -> Unit = { daftar.value = spkRepo.getAll() }
    val simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit =
        { spk, tahap, harga, fee, tgl, kirim, admin ->
            koreksiTerimaSpk(spkRepo, spk, tahap, harga, fee, tgl, kirim, admin)
            loadData()
            toastLevel.value = ToastLevel.Success
            snackbar.showSnackbar("Koreksi tahap ${spk.noSpk} disimpan")
        }
    LaunchedEffect(Unit) {
        loadData()
        loadRekananEffect(sumberProduksi, rekananList)
        loadLokasiEffect(repositorySwitcher, sessionManager, selectedLokasi, listLokasi)
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            LocalHeaderSection(title = labels.topBarTitle, subtitle = labels.subtitle, onBack = onPop)
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomInput(kodeProduk.value, { kodeProduk.value = it }, label = "Kode produk", modifier = Modifier.weight(1f))
                CustomExposedDropdown(
                    value = selectedLokasi.value, label = "Lokasi", options = listLokasi.value.map { it.kode },
                    onValueChange = { selectedLokasi.value = it }, modifier = Modifier.weight(1f),
                )
                CustomInput(qty.value, { qty.value = it }, label = "Qty rencana", modifier = Modifier.weight(1f))
                CustomInput(biaya.value, { biaya.value = it }, label = labels.biayaProduksi, modifier = Modifier.weight(1f))
                CustomInput(overheadNama.value, { overheadNama.value = it }, label = "Overhead", modifier = Modifier.weight(1f))
                CustomInput(overheadBiaya.value, { overheadBiaya.value = it }, label = "Biaya overhead", modifier = Modifier.weight(1f))
                CustomButton("Buat ${labels.spk}", {
                    scope.launch {
                        if (kodeProduk.value.isBlank()) {
                            planKodeEmptyWarning(snackbar, toastLevel)
                            return@launch
                        }
                        try {
                            buatSpk(
                                spkRepo, sessionManager, kodeProduk.value.trim(), angkaSpk(qty.value), angkaSpk(biaya.value),
                                listOf(OverheadItem(nama = overheadNama.value.trim(), biaya = overheadBiaya.value)),
                                if (titip.value) "TITIP" else null, selectedLokasi.value.ifBlank { null },
                            )
                            kodeProduk.value = ""; qty.value = ""; biaya.value = ""; overheadNama.value = ""; overheadBiaya.value = ""
                            loadData()
                            toastLevel.value = ToastLevel.Success
                            snackbar.showSnackbar("${labels.spk} dibuat")
                        } catch (e: Exception) {
                            toastLevel.value = ToastLevel.Danger
                            snackbar.showSnackbar("Error: ${e.message}")
                        }
                    }
                }, fillMaxWidth = false)
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomExposedDropdown(
                    value = rekananNama.value,
                    label = labels.rekanan,
                    options = rekananList.value.map { it.nama },
                    onValueChange = { rekananNama.value = it },
                    modifier = Modifier.weight(1f),
                )
                CustomInput(qtyJadi.value, { qtyJadi.value = it }, label = "Qty jadi", modifier = Modifier.weight(1f))
                CustomInput(qtyGagal.value, { qtyGagal.value = it }, label = "Qty gagal", modifier = Modifier.weight(1f))
                CustomInput(feeJasa.value, { feeJasa.value = it }, label = "Fee jasa", modifier = Modifier.weight(1f))
                CustomInput(nominal.value, { nominal.value = it }, label = "Nominal bayar/jaminan", modifier = Modifier.weight(1f))
                CustomInput(kodeAkunBayar.value, { kodeAkunBayar.value = it }, label = "Akun kas/bank", modifier = Modifier.weight(1f))
                FilterChip(selected = titip.value, onClick = { titip.value = !titip.value }, label = { Text("Titip ke ${labels.rekanan}") })
            }
            LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
                items(daftar.value, key = { it.id }) { spk ->
                    CommonSurfaceCard(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text("${spk.noSpk} • ${spk.kodeProduk} × ${spk.qtyRencana} • ${spk.status}${if (spk.tipeProduksi == "TITIP") " • TITIP" else ""}", style = MaterialTheme.typography.titleSmall)
                            val rekanan = rekananList.value.firstOrNull { it.id == spk.rekananId }?.nama
                            Text(
                                listOfNotNull(
                                    rekanan?.let { "${labels.rekanan}: $it (nota ${spk.noNota})" },
                                    if (spk.status == "COMPLETED") "Jadi ${spk.qtyJadi}, gagal ${spk.qtyGagal}, HPP bahan ${formatCurrency(spk.hppBahan)}" else null,
                                    if (spk.tipeProduksi == "TITIP" && spk.noNota != null) {
                                        "Fee ${formatCurrency(spk.feeRekanan)}, dibayar ${formatCurrency(spk.jasaDibayar)}, sisa ${formatCurrency((spk.feeRekanan - spk.jasaDibayar).coerceAtLeast(0.0))}"
                                    } else null,
                                ).joinToString(" • "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (spk.status == "OPEN") {
                                    CustomButton("Mulai", {
                                        StartSpkAction(spk, startItem, showStartDialog)()
                                        scope.launch {
                                            saveStartedProduction(sessionManager, spkRepo, loadData, snackbar, labels, scope, startItem, showStartDialog, toastLevel)
                                        }
                                    }, fillMaxWidth = false)
                                }
                                if (spk.status == "IN_PROGRESS") {
                                    CustomOutlinedButton("Kirim ke ${labels.rekanan}", SpkKirimAction(spk, kirimSpk, showKirimDialog))
                                    CustomOutlinedButton("Terima", SpkTerimaAction(spk, terimaItem, showTerimaDialog))
                                    CustomButton("Tutup", SpkTutupAction(spk, tutupItem, showTutupDialog), fillMaxWidth = false)
                                }
                                if (spk.status == "OPEN" || spk.status == "IN_PROGRESS") {
                                    CustomOutlinedButton("Batal", { cancelItem.value = spk; showCancelDialog.value = true })
                                }
                                if (spk.tipeProduksi == "TITIP" && spk.status != "CANCELLED" && spk.rekananId != null) {
                                    CustomOutlinedButton("Bayar ${labels.rekanan}", SpkBayarAction(spk, bayarItem, showBayarDialog))
                                    if (spk.noNota != null) CustomOutlinedButton("Cetak Nota Titip", SpkCetakAction(spk, cetakItem, showCetakDialog))
                                    CustomOutlinedButton("Jaminan", {
                                        scope.launch {
                                            saveJaminanSpk(
                                                spk, "", angkaSpk(nominal.value), kodeAkunBayar.value.trim(), "KAS", "", "",
                                                sessionManager, loadData, snackbar, showJaminanDialog, jaminanItem, toastLevel,
                                            )
                                        }
                                    })
                                }
                            }
                            if (spk.tipeProduksi == "TITIP" && spk.qtySelesai > 0) {
                                val riwayatBuka = remember(spk.noSpk) { mutableStateOf(false) }
                                val riwayatHasil = remember(spk.noSpk) { mutableStateOf<List<ProductionResultEntity>>(emptyList()) }
                                LaunchedEffect(spk.noSpk, spk.rowVersion) { LoadRiwayatHasil(spk, sumberProduksi, riwayatHasil)() }
                                Text(
                                    "Riwayat Terima (${riwayatHasil.value.size} tahap)",
                                    Modifier.clickable { riwayatBuka.value = !riwayatBuka.value },
                                    style = MaterialTheme.typography.labelLarge,
                                )
                                AnimatedVisibility(riwayatBuka.value) {
                                    SpkDetailAnimatedContent(
                                        spk, riwayatHasil, editTahapId, editHargaTahap, editFeeTahap, editKirimTahap, editAdminTahap,
                                        editTglTahap, editFeeManual, batalTerimaTahap, scope, simpanKoreksiTerima,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(12.dp))
    }
    cancelItem.value?.takeIf { showCancelDialog.value }?.let { item ->
        CancelSpkDialog(
            item, labels,
            onConfirm = { scope.launch { runBatalSpk(spkRepo, loadData, snackbar, labels, cancelItem, showCancelDialog, toastLevel) } },
            onDismiss = { showCancelDialog.value = false; cancelItem.value = null },
        )
    }
    kirimSpk.value?.takeIf { showKirimDialog.value }?.let { spk ->
        CustomDialog(
            title = "Kirim ${spk.noSpk} ke ${labels.rekanan}",
            message = "${labels.rekanan}: ${rekananNama.value.ifBlank { "-" }}",
            confirmText = "KIRIM",
            onConfirm = {
                scope.launch {
                    val r = rekananList.value.firstOrNull { it.nama == rekananNama.value }
                    if (r == null) {
                        toastLevel.value = ToastLevel.Warning
                        snackbar.showSnackbar("Pilih ${labels.rekanan} dulu")
                    } else if (spk.tipeProduksi == "TITIP") {
                        kirimRekanan(
                            "", barisKirimTitip(spk, sessionManager), spk,
                            DateTimeUtils.currentDateTimeString.take(10), r.id, spkRepo, loadData, snackbar,
                            r.nama, showKirimDialog, cetakData, showCetakDialog, kirimSpk, toastLevel,
                        )
                    } else {
                        val nota = kirimSpkKeRekanan(spkRepo, spk, r.id)
                        showKirimDialog.value = false; kirimSpk.value = null
                        loadData()
                        toastLevel.value = ToastLevel.Success
                        snackbar.showSnackbar("Bahan dikirim ke ${r.nama} — nota $nota")
                    }
                }
            },
            onDismiss = { showKirimDialog.value = false; kirimSpk.value = null },
        )
    }
    terimaItem.value?.takeIf { showTerimaDialog.value }?.let { spk ->
        CustomDialog(
            title = "Terima hasil ${spk.noSpk}",
            message = "Jadi ${angkaSpk(qtyJadi.value)}, gagal ${angkaSpk(qtyGagal.value)}, fee jasa ${formatCurrency(angkaSpk(feeJasa.value))}",
            confirmText = "TERIMA",
            onConfirm = {
                scope.launch {
                    val hasil = TitipTerimaResult(
                        spk.kodeProduk, angkaSpk(qtyJadi.value), angkaSpk(qtyGagal.value),
                        hargaKesepakatan = 0.0, feeJasa = angkaSpk(feeJasa.value), feeKirim = 0.0, feeAdmin = 0.0,
                    )
                    terimaHasilSpk(spk, hasil.qty, hasil.qtyGagal, hasil.feeRekanan)
                    showTerimaDialog.value = false; terimaItem.value = null
                    loadData()
                    toastLevel.value = ToastLevel.Success
                    snackbar.showSnackbar("Hasil ${spk.noSpk} diterima")
                }
            },
            onDismiss = { showTerimaDialog.value = false; terimaItem.value = null },
        )
    }
    bayarItem.value?.takeIf { showBayarDialog.value }?.let { spk ->
        LaunchedEffect(spk.noSpk) { editBayar.value = null; muatUlangRiwayat(spk, riwayatBayar) }
        val hasilBayar = {
            BayarRekananResult(
                tgl = DateTimeUtils.currentDateTimeString.take(10), jumlah = angkaSpk(nominal.value),
                kodeAkun = kodeAkunBayar.value.trim(), noRef = "", keterangan = "",
            )
        }
        val ubah = editBayar.value
        CustomDialog(
            title = "Bayar ${labels.rekanan} ${spk.noSpk}",
            message = "${formatCurrency(angkaSpk(nominal.value))} dari akun ${kodeAkunBayar.value.ifBlank { "-" }}" +
                (ubah?.let { " menggantikan pembayaran ${formatCurrency(it.jumlah)}" } ?: ""),
            confirmText = if (ubah != null) "SIMPAN" else "BAYAR",
            onConfirm = {
                scope.launch {
                    try {
                        if (ubah != null) {
                            editPaymentThenReload({ p, h -> ubahBayarRekanan(spkRepo, p, h) }, ubah, hasilBayar(), editBayar, spk, riwayatBayar)
                            loadData()
                            toastLevel.value = ToastLevel.Success
                            snackbar.showSnackbar("Pembayaran diubah")
                            return@launch
                        }
                        simpanBayarRekanan(spkRepo, spk, sessionManager, hasilBayar())
                        showBayarDialog.value = false; bayarItem.value = null
                        loadData()
                        toastLevel.value = ToastLevel.Success
                        snackbar.showSnackbar("Pembayaran ${formatCurrency(angkaSpk(nominal.value))} ke ${labels.rekanan} dicatat")
                    } catch (e: Exception) {
                        toastLevel.value = ToastLevel.Danger
                        snackbar.showSnackbar("Error: ${e.message}")
                    }
                }
            },
            onDismiss = { showBayarDialog.value = false; bayarItem.value = null },
        ) {
            riwayatBayar.value.forEach { p ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${p.tanggal} • ${p.jenis} • ${formatCurrency(p.jumlah)}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    CustomOutlinedButton("Ubah ${formatCurrency(p.jumlah)}", { editBayar.value = p })
                    CustomOutlinedButton("Hapus ${formatCurrency(p.jumlah)}", {
                        scope.launch {
                            cancelPaymentThenReload({ batalBayarRekanan(spkRepo, it) }, p, spk, riwayatBayar)
                            loadData()
                        }
                    })
                }
            }
        }
    }
    tutupItem.value?.takeIf { showTutupDialog.value }?.let { spk ->
        CustomDialog(
            title = "Tutup ${labels.spk} ${spk.noSpk}",
            message = "Hasil yang diterima masuk stok dan ${labels.spk} selesai.",
            confirmText = "TUTUP",
            onConfirm = {
                scope.launch {
                    val selesai = tutupSpkSelesai(spkRepo, spk, sessionManager)
                    if (selesai.tipeProduksi == "TITIP") {
                        // Titip: fee final, sisa HPP kain dan jaminan dibukukan setelah hasil masuk stok.
                        runTutupSpk(selesai, sessionManager, selesai.feeKirim, selesai.feeAdmin, spkRepo, loadData, snackbar, showTutupDialog, tutupItem, toastLevel)
                        return@launch
                    }
                    showTutupDialog.value = false; tutupItem.value = null
                    loadData()
                    toastLevel.value = ToastLevel.Success
                    snackbar.showSnackbar("${labels.spk} ${selesai.noSpk} selesai: ${selesai.qtyJadi} jadi")
                }
            },
            onDismiss = { showTutupDialog.value = false; tutupItem.value = null },
        )
    }
    // Setelah kirim titip, kirimRekanan membuka dialog cetak untuk SPK terkirim (cetakData).
    (cetakItem.value ?: cetakData.value.takeIf { it.noSpk.isNotBlank() })?.takeIf { showCetakDialog.value }?.let { spk ->
        val tutupCetak = { showCetakDialog.value = false; cetakItem.value = null; cetakData.value = ProductionOrderEntity("", "", "") }
        CustomDialog(
            title = "Cetak ${spk.noNota ?: spk.noSpk}",
            message = "${dokumenCetak.value.judul} ke printer ${printerCetak.value.ifBlank { "setelan" }}",
            confirmText = "CETAK",
            onConfirm = {
                scope.launch {
                    runCetakSpk(spk, snackbar, NotaTitipPrinter(printerCetak.value), dokumenCetak.value, footerDokumen, toastLevel, showCetakDialog, cetakItem)
                    if (!showCetakDialog.value) tutupCetak()
                }
            },
            onDismiss = tutupCetak,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DokumenTitip.entries.forEach { d ->
                    FilterChip(selected = dokumenCetak.value == d, onClick = { dokumenCetak.value = d }, label = { Text(d.judul) })
                }
            }
            CustomInput(printerCetak.value, { printerCetak.value = it }, label = "Printer (kosong: Printer Struk)")
            CustomInput(footerDokumen.value, { footerDokumen.value = it }, label = "Catatan kaki")
        }
    }
    batalTerimaTahap.value?.let { tahap ->
        BatalTerimaDialog(
            tahap,
            onConfirm = {
                scope.launch {
                    batalkanTerimaTahap({ batalkanTerimaSpk(spkRepo, it) }, tahap)
                    batalTerimaTahap.value = null
                    loadData()
                    toastLevel.value = ToastLevel.Success
                    snackbar.showSnackbar("Penerimaan tahap dibatalkan")
                }
            },
            onDismiss = { batalTerimaTahap.value = null },
        )
    }
}

internal fun setLokasiList(listLokasi: MutableState<List<LokasiModel>>, list: List<LokasiModel>) {
    listLokasi.value = list
}

internal fun getSelectedLokasi(selectedLokasi: MutableState<String>): String = selectedLokasi.value

internal fun setSelectedLokasi(selectedLokasi: MutableState<String>, lokasi: String) {
    selectedLokasi.value = lokasi
}

internal fun setRekananList(rekananList: MutableState<List<RekananEntity>>, list: List<RekananEntity>) {
    rekananList.value = list
}

/** Teks isian ke angka (koma desimal diterima); bukan angka = 0. */
internal fun angkaSpk(teks: String): Double = teks.trim().replace(",", ".").toDoubleOrNull() ?: 0.0

/** SPK baru berstatus OPEN dengan satu rencana produk dan overhead yang berbiaya. */
internal suspend fun buatSpk(
    spkRepo: ProductionOrderRepository,
    sessionManager: SessionManager,
    kodeProduk: String,
    qtyRencana: Double,
    biayaProduksi: Double,
    overhead: List<OverheadItem>,
    tipeProduksi: String? = null,
    lokasi: String? = sessionManager.lokasi.ifBlank { null },
): ProductionOrderEntity {
    val db = DatabaseHelper.database
    val spk = ProductionOrderEntity(
        id = UUID.randomUUID().toString(),
        noSpk = IdGenerator.generateTrxNo(TransactionType.SPK),
        kodeProduk = kodeProduk,
        qtyRencana = qtyRencana,
        lokasi = lokasi,
        tanggal = DateTimeUtils.currentDateTimeString.take(10),
        biayaProduksi = biayaProduksi,
        tipeProduksi = tipeProduksi,
        userId = sessionManager.userId,
    )
    spkRepo.save(spk)
    db.productionPlanDao().upsert(ProductionPlanEntity(UUID.randomUUID().toString(), spk.noSpk, kodeProduk, qtyRencana))
    overhead.filter { it.nama.isNotBlank() && angkaSpk(it.biaya) > 0.0 }.forEach {
        db.productionOverheadCostDao().upsert(
            ProductionOverheadCostEntity(it.id, spk.noSpk, it.nama, angkaSpk(it.biaya), it.kodeAkunBayar, it.metodeBayar,
                tanggal = spk.tanggal, userId = spk.userId)
        )
    }
    return spk
}

/** Dicatat setelah SPK dimulai: bahan keluar menurut BOM, jurnal mulai dan jurnal overhead. */
internal suspend fun logStartedProduction(
    saved: ProductionOrderEntity,
    savedLokasi: String,
    savedNoSpk: String,
    sessionManager: SessionManager,
) {
    ProductionStartJournalTask(saved, savedLokasi, savedNoSpk, sessionManager)()
    val bahan = DatabaseHelper.database.productionMaterialUseDao().selectByNoSpk(savedNoSpk)
    val stok = DatabaseHelper.database.stockDao()
    val hppBahan = bahan.sumOf { m -> m.qty * (stok.selectByKode(m.kodeBahan).firstOrNull()?.hpp ?: 0.0) }
    DatabaseHelper.database.productionOrderDao().selectByNoSpk(savedNoSpk)?.let {
        ProductionOrderRepository(DatabaseHelper.database).save(it.copy(hppBahan = hppBahan))
    }
}

/** Bahan SPK diserahkan ke rekanan [rekananId]: nota baru, qty dikirim = qty bahan; kembali nomor nota. */
internal suspend fun kirimSpkKeRekanan(
    spkRepo: ProductionOrderRepository,
    spk: ProductionOrderEntity,
    rekananId: String,
): String {
    val db = DatabaseHelper.database
    val tanggal = DateTimeUtils.currentDateTimeString.take(10)
    val nota = spk.noNota ?: "NT-${spk.noSpk}"
    val bahan = db.productionMaterialUseDao().selectByNoSpk(spk.noSpk)
    bahan.forEach { db.productionMaterialUseDao().upsert(it.copy(qtyDikirim = it.qty, lastUpdate = System.currentTimeMillis())) }
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    spkRepo.save(
        terbaru.copy(
            rekananId = rekananId, tgl = tanggal, noNota = nota,
            nilaiNota = bahan.sumOf { it.qty * it.hargaSerah },
        )
    )
    return nota
}

/**
 * Hasil diterima dari produksi/rekanan: [qty] jadi dan [qtyGagal] gagal, dengan [feeRekanan] jasa
 * rekanan tahap ini; fee SPK = jumlah fee semua tahap.
 */
internal suspend fun terimaHasilSpk(spk: ProductionOrderEntity, qty: Double, qtyGagal: Double, feeRekanan: Double = 0.0) {
    val db = DatabaseHelper.database
    // Titip: tahap ini memakai nilai serah (= HPP kain) sebanding qty jadi + gagal terhadap rencana,
    // paling banyak sisa nota; harga kesepakatan menurut fee: harga × qty − nilai serah = fee.
    val terbaru = db.productionOrderDao().selectByNoSpk(spk.noSpk) ?: spk
    val sisaSerah = (terbaru.nilaiNota - SumberDataProduksi().hasilSpk(spk.noSpk).sumOf { it.nilaiSerah }).coerceAtLeast(0.0)
    val serah = if (terbaru.tipeProduksi == "TITIP" && terbaru.qtyRencana > 0.0) {
        minOf(terbaru.nilaiNota * (qty + qtyGagal) / terbaru.qtyRencana, sisaSerah)
    } else 0.0
    db.productionResultDao().upsert(
        ProductionResultEntity(
            id = UUID.randomUUID().toString(),
            noSpk = spk.noSpk,
            kodeProduk = spk.kodeProduk,
            qty = qty,
            qtyGagal = qtyGagal,
            feeRekanan = feeRekanan,
            tanggal = DateTimeUtils.currentDateTimeString,
            rowVersion = System.currentTimeMillis(),
            hargaKesepakatan = if (qty > 0.0) (feeRekanan + serah) / qty else 0.0,
            nilaiSerah = serah,
            hppKain = serah,
            hpp = if (qty > 0.0) (serah + feeRekanan) / qty else 0.0,
        )
    )
    hitungUlangHasilSpk(ProductionOrderRepository(db), spk)
}

/** Fee rekanan dan qty diterima SPK = jumlah semua tahap hasil yang berlaku. */
private suspend fun hitungUlangHasilSpk(spkRepo: ProductionOrderRepository, spk: ProductionOrderEntity) {
    val hasil = SumberDataProduksi().hasilSpk(spk.noSpk)
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    spkRepo.save(terbaru.copy(feeRekanan = hasil.sumOf { it.feeRekanan }, qtySelesai = hasil.sumOf { it.qty }, rowVersion = System.currentTimeMillis()))
}

/**
 * Koreksi harga/fee satu tahap terima (qty dan stok tetap): fee tahap = [fee] kotor dipotong
 * [admin]; ongkir [kirim] dan admin dicatat di SPK; fee SPK dihitung ulang.
 */
internal suspend fun koreksiTerimaSpk(
    spkRepo: ProductionOrderRepository,
    spk: ProductionOrderEntity,
    tahap: ProductionResultEntity,
    harga: Double,
    fee: Double,
    tgl: String,
    kirim: Double,
    admin: Double,
) {
    DatabaseHelper.database.productionResultDao().upsert(
        tahap.copy(hargaKesepakatan = harga, feeRekanan = (fee - admin).coerceAtLeast(0.0), tanggal = tgl.ifBlank { null } ?: tahap.tanggal)
    )
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    spkRepo.save(terbaru.copy(feeKirim = kirim, feeAdmin = admin, feeJasa = (fee - kirim).coerceAtLeast(0.0)))
    hitungUlangHasilSpk(spkRepo, spk)
}

/** Tahap terima [tahap] dibatalkan (ditandai terhapus); fee dan qty diterima SPK dihitung ulang. */
internal suspend fun batalkanTerimaSpk(spkRepo: ProductionOrderRepository, tahap: ProductionResultEntity) {
    DatabaseHelper.database.productionResultDao().upsert(tahap.copy(isDeleted = 1))
    spkRepo.getByNoSpk(tahap.noSpk)?.let { hitungUlangHasilSpk(spkRepo, it) }
}

/**
 * Baris kirim SPK titip: bahan yang sudah dicatat di SPK, atau bila belum ada, bahan menurut BOM ×
 * qty rencana di lokasi SPK; harga serah = HPP bahan.
 */
internal suspend fun barisKirimTitip(spk: ProductionOrderEntity, sessionManager: SessionManager): List<TitipKirimRow> {
    val db = DatabaseHelper.database
    val lokasi = spk.lokasi ?: sessionManager.lokasi
    val ada = db.productionMaterialUseDao().selectByNoSpk(spk.noSpk)
    val bahan = ada.ifEmpty {
        db.billOfMaterialsDao().selectByProduk(spk.kodeProduk).mapIndexed { i, b ->
            ProductionMaterialUseEntity(
                id = UUID.randomUUID().toString(), noSpk = spk.noSpk, kodeBahan = b.kodeBahan,
                qty = b.qty * spk.qtyRencana, satuan = b.satuan, lokasi = b.lokasi ?: lokasi,
                tanggal = DateTimeUtils.currentDateTimeString.take(10), userId = sessionManager.userId,
                idx = i, varianId = b.varianId, kodeProduk = spk.kodeProduk, lastUpdate = System.currentTimeMillis(),
            ).also { db.productionMaterialUseDao().upsert(it) }
        }
    }
    return bahan.map { m ->
        val hpp = db.stockDao().selectByKode(m.kodeBahan).let { l -> l.firstOrNull { it.lokasi == m.lokasi } ?: l.firstOrNull() }?.hpp ?: 0.0
        TitipKirimRow(m, m.kodeBahan, (if (m.qtyDikirim > 0.0) m.qtyDikirim else m.qty).toString(), hpp.toString())
    }
}

/**
 * Bayar jasa rekanan SPK: baris pembayaran (DP bila fee rekanan belum ada, selain itu CICILAN) dan
 * jasa dibayar SPK bertambah [hasil].jumlah.
 */
internal suspend fun simpanBayarRekanan(
    spkRepo: ProductionOrderRepository,
    spk: ProductionOrderEntity,
    sessionManager: SessionManager,
    hasil: BayarRekananResult,
): ProductionPaymentEntity {
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    val bayar = ProductionPaymentEntity(
        id = UUID.randomUUID().toString(),
        noSpk = terbaru.noSpk,
        tanggal = hasil.tgl.ifBlank { DateTimeUtils.currentDateTimeString.take(10) },
        jumlah = hasil.jumlah,
        kodeAkun = hasil.kodeAkun,
        metodeBayar = hasil.metodeBayar,
        noRef = hasil.noRef.ifBlank { null },
        keterangan = hasil.keterangan.ifBlank { null },
        pph23 = hasil.pph23,
        pphRate = hasil.pphRate,
        jenis = if (terbaru.feeRekanan <= 0.0) "DP" else hasil.jenis,
        userId = sessionManager.userId,
        rowVersion = System.currentTimeMillis(),
    )
    DatabaseHelper.database.productionPaymentDao().upsert(bayar)
    spkRepo.save(terbaru.copy(jasaDibayar = terbaru.jasaDibayar + hasil.jumlah))
    return bayar
}

/** Riwayat pembayaran jasa rekanan SPK [spk] yang berlaku. */
internal suspend fun muatUlangRiwayat(spk: ProductionOrderEntity, riwayat: MutableState<List<ProductionPaymentEntity>>) {
    riwayat.value = DatabaseHelper.database.productionPaymentDao().selectByNoSpk(spk.noSpk).filter { it.isDeleted == 0 }
}

/** Jasa dibayar SPK [noSpk] = jumlah pembayaran yang berlaku. */
private suspend fun hitungUlangJasaDibayar(spkRepo: ProductionOrderRepository, noSpk: String) {
    val dibayar = DatabaseHelper.database.productionPaymentDao().selectByNoSpk(noSpk).filter { it.isDeleted == 0 }.sumOf { it.jumlah }
    spkRepo.getByNoSpk(noSpk)?.let { spkRepo.save(it.copy(jasaDibayar = dibayar)) }
}

/** Pembayaran [bayar] diganti isian [hasil] (jenisnya tetap); jasa dibayar dihitung ulang. */
internal suspend fun ubahBayarRekanan(spkRepo: ProductionOrderRepository, bayar: ProductionPaymentEntity, hasil: BayarRekananResult) {
    DatabaseHelper.database.productionPaymentDao().upsert(
        bayar.copy(
            tanggal = hasil.tgl.ifBlank { bayar.tanggal }, jumlah = hasil.jumlah, kodeAkun = hasil.kodeAkun,
            metodeBayar = hasil.metodeBayar, noRef = hasil.noRef.ifBlank { null }, keterangan = hasil.keterangan.ifBlank { null },
            pph23 = hasil.pph23, pphRate = hasil.pphRate, rowVersion = System.currentTimeMillis(), isSynced = 0,
        )
    )
    hitungUlangJasaDibayar(spkRepo, bayar.noSpk)
}

/** Pembayaran [bayar] dibatalkan (ditandai terhapus); jasa dibayar dihitung ulang. */
internal suspend fun batalBayarRekanan(spkRepo: ProductionOrderRepository, bayar: ProductionPaymentEntity) {
    DatabaseHelper.database.productionPaymentDao().upsert(bayar.copy(isDeleted = 1, rowVersion = System.currentTimeMillis(), isSynced = 0))
    hitungUlangJasaDibayar(spkRepo, bayar.noSpk)
}

/** Tutup SPK: hasil yang diterima masuk stok produk dengan HPP hitungan, jurnal selesai, status COMPLETED. */
internal suspend fun tutupSpkSelesai(
    spkRepo: ProductionOrderRepository,
    spk: ProductionOrderEntity,
    sessionManager: SessionManager,
): ProductionOrderEntity {
    val hasil = SumberDataProduksi().hasilSpk(spk.noSpk)
    val totalJadi = hasil.sumOf { it.qty }
    val totalGagal = hasil.sumOf { it.qtyGagal }
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    completeSpk(terbaru, sessionManager, totalJadi, totalGagal)
    val selesai = terbaru.copy(
        status = "COMPLETED", qtyJadi = totalJadi, qtyGagal = totalGagal,
        tanggalSelesai = DateTimeUtils.currentDateTimeString.take(10),
    )
    spkRepo.save(selesai)
    return selesai
}
