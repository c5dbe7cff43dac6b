/*
 * Runs the production order (SPK) screen and the suspend functions that persist each step of an
 * SPK. Those steps are create or edit with a plan row and overhead, start, send material to a
 * rekanan, receive result stages, pay or claim against the rekanan, and close into stock. The
 * composable keeps every form field and every dialog target in remembered MutableState and hands
 * most of them to SpkListItemContent, whose cards set an item plus a show flag to open one of the
 * dialogs declared below. Each confirm launches a coroutine that calls a top-level function and
 * then loadData. Those functions reread the SPK by noSpk before saving a copy. Fee and quantity
 * received are recomputed from stage rows, while payments and claims are added onto the stored
 * totals.
 */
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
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
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.hardware.DokumenTitip
import snr.keikopos.hardware.NotaTitipPrinter
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.laporan.SumberDataStok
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
    // Labels follow the company's tipeUsaha; they are read on every recomposition, not remembered.
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // One repository per screen instance; remember keeps it across recompositions, so every action
    // shares it.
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
    // Failed quantity starts as "0" while good quantity starts blank. With no input, angkaSpk
    // still reads both as 0.0.
    val qtyGagal = remember { mutableStateOf("0") }
    // The titip flag decides whether a new SPK is created with tipeProduksi "TITIP". The edit
    // effect sets it from the SPK being changed.
    val titip = remember { mutableStateOf(false) }
    val feeJasa = remember { mutableStateOf("") }
    // One Nominal field feeds payment, guarantee (jaminan) and claim alike, so the same figure
    // serves whichever action is confirmed next.
    val nominal = remember { mutableStateOf("") }
    val kodeAkunBayar = remember { mutableStateOf("") }
    val showKirimDialog = remember { mutableStateOf(false) }
    val kirimSpk = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    // An SPK with a blank noSpk means no print is pending. The print dialog only falls back to
    // cetakData when its noSpk is not blank, and closing resets it to this blank value.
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
    // These edit* states hold the stage correction currently open on a card. They are shared with
    // SpkListItemContent, which fills them and calls simpanKoreksiTerima.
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
    // Both data sources are remembered once and passed to the summary loader and card renderer so
    // every read uses the same instances.
    val sumberProduksi = remember { SumberDataProduksi() }
    val sumberStok = remember { SumberDataStok() }
    // State kartu daftar SPK (SpkListItemContent) dan panel bahan/overhead/riwayat yang dibukanya.
    val ringkasBahan = remember { mutableStateOf<Map<String, RingkasBahanSpk>>(emptyMap()) }
    val rekananMap = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val petaNamaProduk = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // These per-SPK maps are keyed by noSpk and rebuilt together by muatRingkasSpk on each
    // loadData.
    val nilaiSerahKirimPerSpk = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    val serahTerpakaiPerSpk = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    val editItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val completeItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCompleteDialog = remember { mutableStateOf(false) }
    val returItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showReturDialog = remember { mutableStateOf(false) }
    val riwayatItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val riwayatMode = remember { mutableStateOf("KIRIM") }
    val showRiwayatDialog = remember { mutableStateOf(false) }
    val editingSerahId = remember { mutableStateOf<String?>(null) }
    val editingSerahValue = remember { mutableStateOf("") }
    val overheadItems = remember { mutableStateOf<List<OverheadItem>>(emptyList()) }
    val editOverheadItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showAddOverhead = remember { mutableStateOf(false) }
    // Holds the id of the overhead row just added, so only that row's focus effect requests focus.
    val lastAddedOverhead = remember { mutableStateOf("") }
    val showAddBahan = remember { mutableStateOf(false) }
    val editMaterialItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val materialItems = remember { mutableStateOf<List<ProductionMaterialUseEntity>>(emptyList()) }
    val addMatKode = remember { mutableStateOf("") }
    val addMatQty = remember { mutableStateOf("") }
    val addMatNoBatch = remember { mutableStateOf("") }
    val addMatHargaSerah = remember { mutableStateOf("") }
    val addMatVarianId = remember { mutableStateOf("") }
    val addMatVarianLabel = remember { mutableStateOf("") }
    val addMatNamaBarang = remember { mutableStateOf("") }
    val addMatSatuanBarang = remember { mutableStateOf("") }
    val addMatUnitList = remember { mutableStateOf<List<BarangUnitEntity>>(emptyList()) }
    val addMatSelectedUnit = remember { mutableStateOf<BarangUnitEntity?>(null) }
    val showMatUnitSheet = remember { mutableStateOf(false) }
    val kodeProduksi = remember { mutableStateOf("") }
    val focusQty = remember { FocusRequester() }
    // Starts as a no-op and is replaced by spkAddMaterialBlock in the first effect. Until that
    // effect has run, the Tambah button and roll selection do nothing.
    val addMatTambahBlock = remember { mutableStateOf<() -> Unit>({}) }
    // Reloads the SPK list first and then the summaries built from it, so the maps always match
    // daftar. It is passed to most helpers so each action ends with a refresh.
    val loadData: suspend () -> Unit = {
        daftar.value = spkRepo.getAll()
        muatRingkasSpk(daftar.value, sumberProduksi, sumberStok, ringkasBahan, rekananMap, petaNamaProduk, nilaiSerahKirimPerSpk, serahTerpakaiPerSpk)
    }
    // Loads the SPK's materials before the panel opens, so the panel never shows another SPK's
    // rows. It also closes the overhead panel.
    val openBahanPanel: (ProductionOrderEntity) -> Unit = { spk ->
        scope.launch {
            materialItems.value = sumberProduksi.bahanSpk(spk.noSpk)
            editMaterialItem.value = spk
            showAddOverhead.value = false
            showAddBahan.value = true
        }
    }
    // Parameter order is harga, fee, tgl, kirim, admin, matching koreksiTerimaSpk. After the
    // correction, the list is reloaded before the success toast.
    val simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit =
        { spk, tahap, harga, fee, tgl, kirim, admin ->
            koreksiTerimaSpk(spkRepo, spk, tahap, harga, fee, tgl, kirim, admin)
            loadData()
            toastLevel.value = ToastLevel.Success
            snackbar.showSnackbar("Koreksi tahap ${spk.noSpk} disimpan")
        }
    // Runs once per entry into composition. The list loads first, then rekanan and location
    // choices, then the add-material handler is installed into addMatTambahBlock.
    LaunchedEffect(Unit) {
        loadData()
        loadRekananEffect(sumberProduksi, rekananList)
        loadLokasiEffect(repositorySwitcher, sessionManager, selectedLokasi, listLokasi)
        scope.spkAddMaterialBlock(
            addMatQty, addMatKode, addMatUnitList, addMatSelectedUnit, showMatUnitSheet, snackbar, focusQty, addMatNoBatch,
            addMatHargaSerah, editMaterialItem, addMatVarianId, materialItems, sumberProduksi, kodeProduksi, spkRepo,
            addMatVarianLabel, addMatNamaBarang, addMatSatuanBarang, toastLevel, addMatTambahBlock,
        )
    }
    // Roll tersedia bahan yang diketik; pilihan roll diulang tiap kode berganti.
    LaunchedEffect(addMatKode.value) {
        // The old roll choice is cleared before the new list arrives, so a roll from the previous
        // material code is never added under a new code.
        addMatSelectedUnit.value = null
        // A blank code yields an empty list without querying. Otherwise only rolls with status
        // TERSEDIA and isDeleted 0 are offered.
        addMatUnitList.value = addMatKode.value.trim().takeIf { it.isNotEmpty() }?.let { kode ->
            DatabaseHelper.database.barangUnitDao().selectByBarang(kode).filter { it.status == "TERSEDIA" && it.isDeleted == 0 }
        }.orEmpty()
    }
    // Ubah SPK: isian form terisi dari SPK yang diubah.
    LaunchedEffect(editItem.value, showForm.value) {
        // Fills the form only when an SPK is selected and the form flag is on. The overhead fields
        // are left as they are.
        val e = editItem.value?.takeIf { showForm.value } ?: return@LaunchedEffect
        // angkaIsian keeps whole numbers free of a decimal part, so 12.0 shows as "12".
        kodeProduk.value = e.kodeProduk; qty.value = angkaIsian(e.qtyRencana); biaya.value = angkaIsian(e.biayaProduksi)
        selectedLokasi.value = e.lokasi.orEmpty(); titip.value = e.tipeProduksi == "TITIP"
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
                // Decides on every recomposition whether the main button creates a new SPK or
                // saves the one selected for editing.
                val ubah = editItem.value?.takeIf { showForm.value }
                CustomButton(if (ubah != null) "Simpan ${labels.spk}" else "Buat ${labels.spk}", {
                    scope.launch {
                        // A blank product code stops here with a warning, before any database
                        // write.
                        if (kodeProduk.value.isBlank()) {
                            planKodeEmptyWarning(snackbar, toastLevel)
                            return@launch
                        }
                        try {
                            if (ubah != null) {
                                // Non-numeric qty or cost becomes 0.0. A blank location is passed
                                // as null, which ubahSpk treats as keep the current location.
                                ubahSpk(spkRepo, ubah, kodeProduk.value.trim(), angkaSpk(qty.value), angkaSpk(biaya.value), selectedLokasi.value.ifBlank { null })
                                // The edit path resets its own fields and returns, so it never
                                // falls through to creating a second SPK.
                                editItem.value = null; showForm.value = false
                                kodeProduk.value = ""; qty.value = ""; biaya.value = ""
                                loadData()
                                toastLevel.value = ToastLevel.Success
                                snackbar.showSnackbar("${labels.spk} ${ubah.noSpk} diubah")
                                return@launch
                            }
                            // The form supplies exactly one overhead row, and buatSpk drops it
                            // when its name is blank or its cost is not above 0. The location is
                            // passed explicitly, so a blank field gives null rather than buatSpk's
                            // session-location default.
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
                // Leaves edit mode and clears only product, qty and cost. Location and titip keep
                // the values loaded for the edited SPK.
                if (ubah != null) CustomOutlinedButton("Batal ubah", { editItem.value = null; showForm.value = false; kodeProduk.value = ""; qty.value = ""; biaya.value = "" })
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
                // SpkListItemContent returns a renderer that draws the card for a given index. It
                // is built once per list composition and called for each row below.
                val baris = SpkListItemContent(
                    daftar.value, sumberStok, scope, sumberProduksi, ringkasBahan, labels, openBahanPanel, editItem, showForm,
                    startItem, showStartDialog, cancelItem, showCancelDialog, overheadItems, editOverheadItem, showAddOverhead,
                    showAddBahan, completeItem, showCompleteDialog, kirimSpk, showKirimDialog, terimaItem, showTerimaDialog,
                    bayarItem, showBayarDialog, tutupItem, showTutupDialog, cetakItem, showCetakDialog, returItem, showReturDialog,
                    rekananMap, petaNamaProduk, riwayatItem, riwayatMode, showRiwayatDialog, nilaiSerahKirimPerSpk,
                    serahTerpakaiPerSpk, editingSerahId, editingSerahValue, repositorySwitcher, spkRepo, loadData, snackbar,
                    materialItems, toastLevel, editTahapId, editHargaTahap, editFeeTahap, editKirimTahap, editAdminTahap,
                    editTglTahap, editFeeManual, batalTerimaTahap, simpanKoreksiTerima,
                )
                // Items are keyed by SPK id, so cards keep their state when the list is reloaded
                // in another order.
                items(daftar.value.size, key = { daftar.value[it].id }) { i ->
                    baris(this, i)
                    val spk = daftar.value[i]
                    // Jaminan rekanan (SaveJaminanSpk) di bawah kartu SPK titip.
                    if (spk.tipeProduksi == "TITIP" && spk.status != "CANCELLED" && spk.rekananId != null) {
                        CustomOutlinedButton("Jaminan", {
                            scope.launch {
                                // The amount and account come from the shared top-row fields, not
                                // from a dialog, so they must be filled before pressing Jaminan.
                                saveJaminanSpk(
                                    spk, "", angkaSpk(nominal.value), kodeAkunBayar.value.trim(), "KAS", "", "",
                                    sessionManager, loadData, snackbar, showJaminanDialog, jaminanItem, toastLevel,
                                )
                            }
                        })
                    }
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(12.dp))
    }
    // Each dialog below is shown only while both its target item and its show flag are set;
    // dismissing clears both.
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
                    // The rekanan is found by exact name from the dropdown text. With duplicate
                    // names the first match is used, and no match only warns.
                    val r = rekananList.value.firstOrNull { it.nama == rekananNama.value }
                    if (r == null) {
                        toastLevel.value = ToastLevel.Warning
                        snackbar.showSnackbar("Pilih ${labels.rekanan} dulu")
                    } else if (spk.tipeProduksi == "TITIP") {
                        // Titip sending goes through kirimRekanan with rows from barisKirimTitip
                        // and today's date (first 10 characters). kirimRekanan receives the dialog
                        // and print states, so it closes this dialog and can open the print dialog
                        // itself.
                        kirimRekanan(
                            "", barisKirimTitip(spk, sessionManager), spk,
                            DateTimeUtils.currentDateTimeString.take(10), r.id, spkRepo, loadData, snackbar,
                            r.nama, showKirimDialog, cetakData, showCetakDialog, kirimSpk, toastLevel,
                        )
                    } else {
                        // For a non-titip SPK, kirimSpkKeRekanan records the note and sent
                        // quantities, and this block closes the dialog and reloads.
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
                    // The quantities and service fee come from the shared fields. Agreed price and
                    // shipping and admin fees are fixed at 0.0 here.
                    val hasil = TitipTerimaResult(
                        spk.kodeProduk, angkaSpk(qtyJadi.value), angkaSpk(qtyGagal.value),
                        hargaKesepakatan = 0.0, feeJasa = angkaSpk(feeJasa.value), feeKirim = 0.0, feeAdmin = 0.0,
                    )
                    // Records a new result stage. terimaHasilSpk also books the fee for titip SPKs
                    // and recomputes the SPK totals.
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
        // Built as a function so each confirm reads the fields as they are at click time, not when
        // the dialog was composed.
        val hasilBayar = {
            BayarRekananResult(
                tgl = DateTimeUtils.currentDateTimeString.take(10), jumlah = angkaSpk(nominal.value),
                kodeAkun = kodeAkunBayar.value.trim(), noRef = "", keterangan = "",
            )
        }
        // A selected history row puts the dialog in replace mode: the message names the amount
        // being replaced and the button reads SIMPAN.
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
                            // Replace mode rewrites the selected payment through ubahBayarRekanan,
                            // which recomputes jasaDibayar from all active payments, then reloads.
                            // The dialog stays open.
                            editPaymentThenReload({ p, h -> ubahBayarRekanan(spkRepo, p, h) }, ubah, hasilBayar(), editBayar, spk, riwayatBayar)
                            loadData()
                            toastLevel.value = ToastLevel.Success
                            snackbar.showSnackbar("Pembayaran diubah")
                            return@launch
                        }
                        // A new payment adds its amount onto jasaDibayar, and the dialog closes.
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
                    // Choosing Ubah only selects the row. The next confirm writes the current
                    // field values over it.
                    CustomOutlinedButton("Ubah ${formatCurrency(p.jumlah)}", { editBayar.value = p })
                    CustomOutlinedButton("Hapus ${formatCurrency(p.jumlah)}", {
                        scope.launch {
                            // Marks the payment deleted, recomputes the amount paid and reloads
                            // history and list.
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
                    try {
                        // The SPK is closed first. The returned copy, already COMPLETED with its
                        // totals, is what the titip branch continues with.
                        val selesai = tutupSpkSelesai(spkRepo, spk, sessionManager)
                        if (selesai.tipeProduksi == "TITIP") {
                            // Titip: fee final, sisa HPP kain dan jaminan dibukukan setelah hasil masuk stok.
                            runTutupSpk(selesai, sessionManager, selesai.feeKirim, selesai.feeAdmin, spkRepo, loadData, snackbar, showTutupDialog, tutupItem, toastLevel)
                            return@launch
                        }
                        // For a non-titip SPK, closing is complete once tutupSpkSelesai returns.
                        showTutupDialog.value = false; tutupItem.value = null
                        loadData()
                        toastLevel.value = ToastLevel.Success
                        snackbar.showSnackbar("${labels.spk} ${selesai.noSpk} selesai: ${selesai.qtyJadi} jadi")
                    } catch (e: Exception) {
                        toastLevel.value = ToastLevel.Danger
                        snackbar.showSnackbar("Error: ${e.message}")
                    }
                }
            },
            onDismiss = { showTutupDialog.value = false; tutupItem.value = null },
        )
    }
    // Setelah kirim titip, kirimRekanan membuka dialog cetak untuk SPK terkirim (cetakData).
    (cetakItem.value ?: cetakData.value.takeIf { it.noSpk.isNotBlank() })?.takeIf { showCetakDialog.value }?.let { spk ->
        val tutupCetak = { showCetakDialog.value = false; cetakItem.value = null; cetakData.value = ProductionOrderEntity("", "", "") }
        // An explicit cetakItem wins over cetakData. The title prefers the note number and falls
        // back to the SPK number.
        CustomDialog(
            title = "Cetak ${spk.noNota ?: spk.noSpk}",
            message = "${dokumenCetak.value.judul} ke printer ${printerCetak.value.ifBlank { "setelan" }}",
            confirmText = "CETAK",
            onConfirm = {
                scope.launch {
                    // runCetakSpk gets the dialog flag and can leave it open. Only when the flag
                    // is already false is the pending print data cleared.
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
            // A blank printer name is passed as is to NotaTitipPrinter; the field label describes
            // that case.
            CustomInput(printerCetak.value, { printerCetak.value = it }, label = "Printer (kosong: Printer Struk)")
            CustomInput(footerDokumen.value, { footerDokumen.value = it }, label = "Catatan kaki")
        }
    }
    batalTerimaTahap.value?.let { tahap ->
        BatalTerimaDialog(
            tahap,
            onConfirm = {
                scope.launch {
                    // The stage is cancelled, then the confirmation is cleared and the list
                    // reloaded.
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
    // The message differs by type because material leaves stock at start for a normal SPK but only
    // when sent for titip.
    startItem.value?.takeIf { showStartDialog.value }?.let { spk ->
        CustomDialog(
            title = "Mulai ${labels.spk} ${spk.noSpk}",
            message = if (spk.tipeProduksi == "TITIP") "Bahan keluar saat dikirim ke ${labels.rekanan}." else "Bahan keluar dari stok menurut ${labels.bom}.",
            confirmText = "MULAI",
            onConfirm = { scope.launch { saveStartedProduction(sessionManager, spkRepo, loadData, snackbar, labels, scope, startItem, showStartDialog, toastLevel) } },
            onDismiss = { showStartDialog.value = false; startItem.value = null },
        )
    }
    // SPK biasa: hasil (qty jadi/gagal isian) diterima dan SPK ditutup sekaligus.
    completeItem.value?.takeIf { showCompleteDialog.value }?.let { spk ->
        CustomDialog(
            title = "Selesai ${labels.spk} ${spk.noSpk}",
            message = "Jadi ${angkaSpk(qtyJadi.value)}, gagal ${angkaSpk(qtyGagal.value)}: hasil masuk stok dan ${labels.spk} selesai.",
            confirmText = "SELESAI",
            onConfirm = {
                scope.launch {
                    try {
                        // A stage is recorded only when good plus failed quantity is above 0. For
                        // example, 0 and 0 closes the SPK using only stages already received.
                        if (angkaSpk(qtyJadi.value) + angkaSpk(qtyGagal.value) > 0.0) terimaHasilSpk(spk, angkaSpk(qtyJadi.value), angkaSpk(qtyGagal.value))
                        val selesai = tutupSpkSelesai(spkRepo, spk, sessionManager)
                        showCompleteDialog.value = false; completeItem.value = null
                        loadData()
                        toastLevel.value = ToastLevel.Success
                        snackbar.showSnackbar("${labels.spk} ${selesai.noSpk} selesai: ${selesai.qtyJadi} jadi")
                    } catch (e: Exception) {
                        toastLevel.value = ToastLevel.Danger
                        snackbar.showSnackbar("Error: ${e.message}")
                    }
                }
            },
            onDismiss = { showCompleteDialog.value = false; completeItem.value = null },
        )
    }
    returItem.value?.takeIf { showReturDialog.value }?.let { spk ->
        CustomDialog(
            title = "Retur/Klaim ${spk.noSpk}",
            message = "Klaim ${formatCurrency(angkaSpk(nominal.value))} memotong pelunasan jasa ${labels.rekanan}.",
            confirmText = "KLAIM",
            onConfirm = {
                scope.launch {
                    // The claim amount from the shared field is added to the SPK's stored
                    // klaimRekanan.
                    klaimRekananSpk(spkRepo, spk, angkaSpk(nominal.value))
                    showReturDialog.value = false; returItem.value = null
                    loadData()
                    toastLevel.value = ToastLevel.Success
                    snackbar.showSnackbar("Klaim ${formatCurrency(angkaSpk(nominal.value))} dicatat")
                }
            },
            onDismiss = { showReturDialog.value = false; returItem.value = null },
        )
    }
    riwayatItem.value?.takeIf { showRiwayatDialog.value }?.let { spk ->
        val baris = remember(spk.noSpk, riwayatMode.value) { mutableStateOf<List<String>>(emptyList()) }
        // riwayatTitip returns ready-made text lines for the chosen mode.
        LaunchedEffect(spk.noSpk, riwayatMode.value) { baris.value = riwayatTitip(sumberProduksi, spk, riwayatMode.value) }
        val tutup = { showRiwayatDialog.value = false; riwayatItem.value = null }
        CustomDialog(
            title = "Riwayat ${if (riwayatMode.value == "KIRIM") "kirim" else "terima"} ${spk.noSpk}",
            confirmText = "TUTUP", buttonCount = 1, onConfirm = tutup, onDismiss = tutup,
        ) {
            if (baris.value.isEmpty()) Text("Belum ada.")
            baris.value.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
    // Panel bahan SPK (tombol Bahan kartu): tambah lewat spkAddMaterialBlock, hapus lewat deleteMaterialUse.
    editMaterialItem.value?.takeIf { showAddBahan.value }?.let { spk ->
        val tutup = { showAddBahan.value = false; editMaterialItem.value = null; scope.launch { loadData() }; Unit }
        CustomDialog(
            title = "Bahan ${spk.noSpk}",
            message = if (spk.tipeProduksi == "TITIP") "Bahan keluar saat dikirim ke ${labels.rekanan}." else "Bahan keluar dari stok saat ditambahkan.",
            confirmText = "SELESAI", buttonCount = 1, onConfirm = tutup, onDismiss = tutup,
        ) {
            materialItems.value.forEach { m ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${m.kodeBahan} × ${formatThousandSeparator(m.qty)}${m.noBatch?.let { " • batch $it" }.orEmpty()}", Modifier.weight(1f))
                    CustomOutlinedButton("Hapus ${m.kodeBahan}", {
                        scope.launch {
                            try {
                                // Removes the material row through deleteMaterialUse, which
                                // receives materialItems. Errors are shown instead of ending the
                                // coroutine.
                                deleteMaterialUse(m.id, materialItems)
                            } catch (e: Exception) {
                                toastLevel.value = ToastLevel.Danger
                                snackbar.showSnackbar("Error: ${e.message}")
                            }
                        }
                    })
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(addMatKode.value, { addMatKode.value = it }, label = "Kode bahan", modifier = Modifier.weight(1f))
                CustomInput(addMatQty.value, { addMatQty.value = it }, label = "Qty bahan", modifier = Modifier.weight(1f).focusRequester(focusQty))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(addMatHargaSerah.value, { addMatHargaSerah.value = it }, label = "Harga serah (kosong: HPP)", modifier = Modifier.weight(1f))
                CustomInput(addMatNoBatch.value, { addMatNoBatch.value = it }, label = "No batch", modifier = Modifier.weight(1f))
            }
            addMatSelectedUnit.value?.let { Text("Roll ${it.barcode} (${formatThousandSeparator(it.stok)})", style = MaterialTheme.typography.bodySmall) }
            // Calls whatever handler addMatTambahBlock holds at click time, which is the one
            // installed by spkAddMaterialBlock.
            CustomButton("Tambah ke ${spk.noSpk}", { addMatTambahBlock.value() }, fillMaxWidth = false)
        }
    }
    // Picking a roll closes the picker and immediately runs the add handler, so selecting a roll
    // and adding it are one tap.
    if (showMatUnitSheet.value) {
        val tutup = { showMatUnitSheet.value = false }
        CustomDialog(title = "Pilih roll ${addMatKode.value}", confirmText = "TUTUP", buttonCount = 1, onConfirm = tutup, onDismiss = tutup) {
            addMatUnitList.value.forEach { u ->
                CustomOutlinedButton("${u.barcode} • ${formatThousandSeparator(u.stok)}", {
                    addMatSelectedUnit.value = u
                    showMatUnitSheet.value = false
                    addMatTambahBlock.value()
                })
            }
        }
    }
    // Panel overhead (tombol Overhead kartu, loadOverheadEffect): baris baru mendapat fokus.
    editOverheadItem.value?.takeIf { showAddOverhead.value }?.let { spk ->
        val tutup = { showAddOverhead.value = false; editOverheadItem.value = null }
        CustomDialog(
            title = "Overhead ${spk.noSpk}",
            confirmText = "SIMPAN",
            onConfirm = {
                scope.launch {
                    // Saves every row currently in the panel, then closes the panel and reloads.
                    simpanOverheadSpk(spk, overheadItems.value)
                    tutup()
                    loadData()
                    toastLevel.value = ToastLevel.Success
                    snackbar.showSnackbar("Overhead ${spk.noSpk} disimpan")
                }
            },
            onDismiss = tutup,
        ) {
            overheadItems.value.forEachIndexed { i, ovh ->
                val focusReq = remember(ovh.id) { FocusRequester() }
                LaunchedEffect(ovh.id) { focusOverheadEffect(ovh, lastAddedOverhead, focusReq) }
                // Replaces the row at index i in a new list, so the state change is seen and other
                // rows are untouched.
                val ganti = { baru: OverheadItem -> overheadItems.value = overheadItems.value.toMutableList().also { it[i] = baru } }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomInput(ovh.nama, { ganti(ovh.copy(nama = it)) }, label = "Uraian overhead", modifier = Modifier.weight(1f).focusRequester(focusReq))
                    CustomInput(ovh.biaya, { ganti(ovh.copy(biaya = it)) }, label = "Biaya", modifier = Modifier.weight(1f))
                }
            }
            CustomOutlinedButton("Tambah overhead", {
                // A new OverheadItem is appended and its id recorded, so focusOverheadEffect can
                // give the new row focus.
                val baru = OverheadItem()
                overheadItems.value = overheadItems.value + baru
                lastAddedOverhead.value = baru.id
            })
        }
    }
}

/**
 * These four helpers only assign the given value to the given state holder.
 */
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

/** Angka ke teks isian: bilangan bulat tanpa ",0". */
internal fun angkaIsian(nilai: Double): String = if (nilai % 1.0 == 0.0) nilai.toLong().toString() else nilai.toString()

/** Ubah SPK [spk]: produk, qty rencana, biaya produksi dan lokasi; rencana produknya ikut. */
internal suspend fun ubahSpk(
    spkRepo: ProductionOrderRepository,
    spk: ProductionOrderEntity,
    kodeProduk: String,
    qtyRencana: Double,
    biayaProduksi: Double,
    lokasi: String?,
) {
    // The latest saved copy is edited, so fields changed since the list was loaded are kept. A
    // null location keeps the stored one.
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    spkRepo.save(terbaru.copy(kodeProduk = kodeProduk, qtyRencana = qtyRencana, biayaProduksi = biayaProduksi, lokasi = lokasi ?: terbaru.lokasi))
    val planDao = DatabaseHelper.database.productionPlanDao()
    // Every plan row of this SPK gets the new product and quantity.
    planDao.selectByNoSpk(spk.noSpk).forEach { planDao.upsert(it.copy(kodeProduk = kodeProduk, qtyRencana = qtyRencana)) }
}

/** Klaim reject yang ditanggung rekanan SPK [spk] bertambah [nilai]; memotong pelunasan jasa. */
internal suspend fun klaimRekananSpk(spkRepo: ProductionOrderRepository, spk: ProductionOrderEntity, nilai: Double) {
    // The claim is added to the latest stored value, so two claims of 50,000 total 100,000.
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    spkRepo.save(terbaru.copy(klaimRekanan = terbaru.klaimRekanan + nilai))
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
    // A new SPK gets a random id, a number from IdGenerator for TransactionType.SPK, and today's
    // date as the first 10 characters of the current date-time string.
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
    // The order is saved before its plan and overhead rows, which refer to it by noSpk.
    spkRepo.save(spk)
    db.productionPlanDao().upsert(ProductionPlanEntity(UUID.randomUUID().toString(), spk.noSpk, kodeProduk, qtyRencana))
    // Only named overhead rows with a cost above 0 are stored. Each keeps its OverheadItem id, so
    // upserting the same item again writes the same row.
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
    // The start journal task runs first. Material cost is then taken from the usage rows recorded
    // for this SPK.
    ProductionStartJournalTask(saved, savedLokasi, savedNoSpk, sessionManager)()
    val bahan = DatabaseHelper.database.productionMaterialUseDao().selectByNoSpk(savedNoSpk)
    val stok = DatabaseHelper.database.stockDao()
    // Each material is priced at the location it was taken from (its usage row's lokasi, set by calculateStartHpp).
    val hppBahan = bahan.sumOf { m ->
        val lokasiBahan = m.lokasi ?: savedLokasi
        m.qty * (stok.selectByKode(m.kodeBahan).let { l -> l.firstOrNull { it.lokasi == lokasiBahan } ?: l.firstOrNull() }?.hpp ?: 0.0)
    }
    // The order is reread so only hppBahan changes on the latest copy. Nothing is saved if it is
    // missing.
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
    // An existing note number is reused; otherwise the note number is "NT-" plus the SPK number.
    val nota = spk.noNota ?: "NT-${spk.noSpk}"
    val bahan = db.productionMaterialUseDao().selectByNoSpk(spk.noSpk)
    // Every material row is marked as fully sent: qtyDikirim equals qty.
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
 * rekanan tahap ini (titip: dibukukan, [bukuFeeTahap]); fee SPK = jumlah fee semua tahap.
 */
internal suspend fun terimaHasilSpk(spk: ProductionOrderEntity, qty: Double, qtyGagal: Double, feeRekanan: Double = 0.0) {
    val db = DatabaseHelper.database
    // Titip: tahap ini memakai nilai serah (= HPP kain) sebanding qty jadi + gagal terhadap rencana,
    // paling banyak sisa nota; harga kesepakatan menurut fee: harga × qty − nilai serah = fee.
    val terbaru = db.productionOrderDao().selectByNoSpk(spk.noSpk) ?: spk
    // The unused note value is the note value minus the handover value of stages already received,
    // never below 0.
    val sisaSerah = (terbaru.nilaiNota - SumberDataProduksi().hasilSpk(spk.noSpk).sumOf { it.nilaiSerah }).coerceAtLeast(0.0)
    // For titip with a planned quantity: note value 1,000,000, plan 100, 40 good plus 10 failed
    // gives 500,000, capped at the unused value. Otherwise the handover value is 0.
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
    // The fee is booked after the stage row is written and before the totals are recomputed.
    bukuFeeTahap(spk.noSpk, feeRekanan)
    hitungUlangHasilSpk(ProductionOrderRepository(db), spk)
}

/**
 * Fee tahap SPK titip [noSpk] (negatif: dibalik) dibukukan dengan jurnal fee titip (persediaan barang
 * jadi / utang jasa rekanan); SPK yang sudah selesai juga menambahkannya ke HPP stok produknya.
 */
private suspend fun bukuFeeTahap(noSpk: String, fee: Double) {
    val db = DatabaseHelper.database
    // Only titip SPKs are booked; a missing or non-titip SPK returns with no journal.
    val spk = db.productionOrderDao().selectByNoSpk(noSpk)?.takeIf { it.tipeProduksi == "TITIP" } ?: return
    // Accounts are seeded before the journal entry that uses them.
    ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
    ProductionJournalHelper.createTitipFinalFeeJournal(
        db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(), noSpk, System.currentTimeMillis(), fee, 0.0,
        SessionManager.getInstance().userId ?: "",
    )
    // A completed SPK already put its product into stock, so the fee change also adjusts that
    // stock's cost.
    if (spk.status == "COMPLETED") ProductionJournalHelper.adjustStockCost(db.stockDao(), spk.kodeProduk, spk.lokasi, fee)
}

/** Fee rekanan dan qty diterima SPK = jumlah semua tahap hasil yang berlaku. */
private suspend fun hitungUlangHasilSpk(spkRepo: ProductionOrderRepository, spk: ProductionOrderEntity) {
    val hasil = SumberDataProduksi().hasilSpk(spk.noSpk)
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    // Fee and quantity completed are rebuilt from the stages returned by hasilSpk, so a cancelled
    // stage falls out of the totals.
    spkRepo.save(terbaru.copy(feeRekanan = hasil.sumOf { it.feeRekanan }, qtySelesai = hasil.sumOf { it.qty }, rowVersion = System.currentTimeMillis()))
}

/**
 * Koreksi harga/fee satu tahap terima (qty dan stok tetap): fee tahap = [fee] kotor dipotong
 * [admin], selisihnya dibukukan, HPP/pcs tahap = (nilai serah + fee tahap) / qty seperti saat terima;
 * ongkir [kirim] dan admin dicatat di SPK; fee SPK dihitung ulang.
 * Tanggal [tgl] tanpa jam memakai jam tahap semula.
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
    // The stage fee is the gross fee minus admin, never below 0. For example, 200,000 with 15,000
    // admin gives 185,000.
    val feeTahap = (fee - admin).coerceAtLeast(0.0)
    // A date with time (longer than 10 characters) is used as is. A date-only value gets the time
    // part, everything after the first 10 characters, of the stage's previous tanggal.
    val jam = if (tgl.length > 10) "" else tahap.tanggal.orEmpty().drop(10)
    DatabaseHelper.database.productionResultDao().upsert(
        tahap.copy(hargaKesepakatan = harga, feeRekanan = feeTahap, tanggal = tgl.ifBlank { null }?.plus(jam) ?: tahap.tanggal,
            hpp = if (tahap.qty > 0.0) (tahap.nilaiSerah + feeTahap) / tahap.qty else 0.0)
    )
    // Only the difference is booked. For example, an old fee of 150,000 and a new one of 185,000
    // books +35,000.
    bukuFeeTahap(tahap.noSpk, feeTahap - tahap.feeRekanan)
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    // Shipping and admin are stored on the SPK. feeJasa is the gross fee minus shipping, never
    // below 0.
    spkRepo.save(terbaru.copy(feeKirim = kirim, feeAdmin = admin, feeJasa = (fee - kirim).coerceAtLeast(0.0)))
    hitungUlangHasilSpk(spkRepo, spk)
}

/** Tahap terima [tahap] dibatalkan (ditandai terhapus, fee dibalik); fee dan qty diterima SPK dihitung ulang. */
internal suspend fun batalkanTerimaSpk(spkRepo: ProductionOrderRepository, tahap: ProductionResultEntity) {
    // The stage is soft-deleted and its whole fee booked negative, before the SPK totals are
    // recomputed.
    DatabaseHelper.database.productionResultDao().upsert(tahap.copy(isDeleted = 1))
    bukuFeeTahap(tahap.noSpk, -tahap.feeRekanan)
    spkRepo.getByNoSpk(tahap.noSpk)?.let { hitungUlangHasilSpk(spkRepo, it) }
}

/**
 * Baris kirim SPK titip: bahan yang sudah dicatat di SPK, atau bila belum ada, bahan menurut BOM ×
 * qty rencana di lokasi SPK; harga serah = HPP bahan (yang sudah dikirim: harga serahnya, yang dijurnal saat kirim).
 */
internal suspend fun barisKirimTitip(spk: ProductionOrderEntity, sessionManager: SessionManager): List<TitipKirimRow> {
    val db = DatabaseHelper.database
    val lokasi = spk.lokasi ?: sessionManager.lokasi
    val ada = db.productionMaterialUseDao().selectByNoSpk(spk.noSpk)
    // With no material rows yet, rows are created from the BOM times planned qty and saved at
    // once, so a later call reuses them.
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
        val hpp = m.hargaSerah.takeIf { m.qtyDikirim > 0.0 && it > 0.0 }
            ?: db.stockDao().selectByKode(m.kodeBahan).let { l -> l.firstOrNull { it.lokasi == m.lokasi } ?: l.firstOrNull() }?.hpp ?: 0.0
        // The quantity shows what was sent when it is above 0, else the recorded quantity. Both
        // numbers are passed as text.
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
    // The amount is added to jasaDibayar on the latest copy, unlike edit and cancel, which rebuild
    // it from the rows.
    spkRepo.save(terbaru.copy(jasaDibayar = terbaru.jasaDibayar + hasil.jumlah))
    return bayar
}

/** Riwayat pembayaran jasa rekanan SPK [spk] yang berlaku. */
internal suspend fun muatUlangRiwayat(spk: ProductionOrderEntity, riwayat: MutableState<List<ProductionPaymentEntity>>) {
    // Soft-deleted payments (isDeleted not 0) are left out of the history.
    riwayat.value = DatabaseHelper.database.productionPaymentDao().selectByNoSpk(spk.noSpk).filter { it.isDeleted == 0 }
}

/** Jasa dibayar SPK [noSpk] = jumlah pembayaran yang berlaku. */
private suspend fun hitungUlangJasaDibayar(spkRepo: ProductionOrderRepository, noSpk: String) {
    // The paid amount is rebuilt as the sum over payments with isDeleted 0.
    val dibayar = DatabaseHelper.database.productionPaymentDao().selectByNoSpk(noSpk).filter { it.isDeleted == 0 }.sumOf { it.jumlah }
    spkRepo.getByNoSpk(noSpk)?.let { spkRepo.save(it.copy(jasaDibayar = dibayar)) }
}

/** Pembayaran [bayar] diganti isian [hasil] (jenisnya tetap); jasa dibayar dihitung ulang. */
internal suspend fun ubahBayarRekanan(spkRepo: ProductionOrderRepository, bayar: ProductionPaymentEntity, hasil: BayarRekananResult) {
    // Every field from the form replaces the stored one except type. A blank date keeps the old
    // date, rowVersion is refreshed and isSynced is set back to 0.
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

/** Tutup SPK: hasil yang diterima masuk stok produk dengan HPP hitungan (titip: + fee tahap), jurnal selesai, status COMPLETED. */
internal suspend fun tutupSpkSelesai(
    spkRepo: ProductionOrderRepository,
    spk: ProductionOrderEntity,
    sessionManager: SessionManager,
): ProductionOrderEntity {
    // Totals come from the stages returned by hasilSpk, not from the stored SPK fields.
    val hasil = SumberDataProduksi().hasilSpk(spk.noSpk)
    val totalJadi = hasil.sumOf { it.qty }
    val totalGagal = hasil.sumOf { it.qtyGagal }
    val terbaru = spkRepo.getByNoSpk(spk.noSpk) ?: spk
    // completeSpk receives the latest SPK and both totals before the status is changed here.
    completeSpk(terbaru, sessionManager, totalJadi, totalGagal)
    // For titip, the sum of all stage fees is added to the product's stock cost at the SPK
    // location, or the session location when it has none.
    if (terbaru.tipeProduksi == "TITIP") ProductionJournalHelper.adjustStockCost(
        DatabaseHelper.database.stockDao(), terbaru.kodeProduk, terbaru.lokasi ?: sessionManager.lokasi, hasil.sumOf { it.feeRekanan })
    // The returned copy is COMPLETED with totals and today's date. Callers use it for their
    // message and the titip follow-up.
    val selesai = terbaru.copy(
        status = "COMPLETED", qtyJadi = totalJadi, qtyGagal = totalGagal,
        tanggalSelesai = DateTimeUtils.currentDateTimeString.take(10),
    )
    spkRepo.save(selesai)
    return selesai
}
