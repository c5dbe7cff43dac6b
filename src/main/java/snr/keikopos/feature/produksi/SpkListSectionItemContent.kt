/*
 * Renders one production order (SPK) card in a list: summary pills for material rolls, a top row
 * with the status, the order number and buttons that depend on the status, a lower row that walks
 * consignment (TITIP) orders through their steps, and collapsible material, overhead and
 * receipt-history sections. Buttons hand the item and pairs of caller-owned MutableState values (a
 * target item and a show flag) to action helpers, so whatever those flags drive lives with the
 * caller. The card's own expand flags and loaded lists are remembered per order number. Which
 * buttons appear is decided only from item.status, item.tipeProduksi, tgl, quantities and the fee
 * balance.
 */
package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AssignmentReturn
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.theme.garisTegas
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpIconButton
import snr.keikopos.ui2.components.ErpStatusPill

/**
 * Every dialog target and flag comes from the caller as MutableState, along with shared lookup
 * maps such as ringkasBahan, rekananMap, petaNamaProduk and the per-SPK serah maps. ringkasBahan
 * is read by item.noSpk, and an order with no entry gets no summary row. loadData and
 * simpanKoreksiTerima are suspend callbacks that are passed on to child content rather than called
 * here.
 */
@Composable
fun SpkListSectionItemContent(
    item: ProductionOrderEntity,
    sumberStok: SumberDataStok,
    scope: CoroutineScope,
    sumberProduksi: SumberDataProduksi,
    ringkasBahan: MutableState<Map<String, RingkasBahanSpk>>,
    statusColor: Color,
    labels: ProductionLabels,
    openBahanPanel: (ProductionOrderEntity) -> Unit,
    editItem: MutableState<ProductionOrderEntity?>,
    showForm: MutableState<Boolean>,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showAddOverhead: MutableState<Boolean>,
    showAddBahan: MutableState<Boolean>,
    completeItem: MutableState<ProductionOrderEntity?>,
    showCompleteDialog: MutableState<Boolean>,
    kirimItem: MutableState<ProductionOrderEntity?>,
    showKirimDialog: MutableState<Boolean>,
    terimaItem: MutableState<ProductionOrderEntity?>,
    showTerimaDialog: MutableState<Boolean>,
    bayarItem: MutableState<ProductionOrderEntity?>,
    showBayarDialog: MutableState<Boolean>,
    tutupItem: MutableState<ProductionOrderEntity?>,
    showTutupDialog: MutableState<Boolean>,
    cetakItem: MutableState<ProductionOrderEntity?>,
    showCetakDialog: MutableState<Boolean>,
    returItem: MutableState<ProductionOrderEntity?>,
    showReturDialog: MutableState<Boolean>,
    rekananMap: MutableState<Map<String, String>>,
    petaNamaProduk: MutableState<Map<String, String>>,
    riwayatItem: MutableState<ProductionOrderEntity?>,
    riwayatMode: MutableState<String>,
    showRiwayatDialog: MutableState<Boolean>,
    nilaiSerahKirimPerSpk: MutableState<Map<String, Double>>,
    serahTerpakaiPerSpk: MutableState<Map<String, Double>>,
    editingSerahId: MutableState<String?>,
    editingSerahValue: MutableState<String>,
    repositorySwitcher: RepositorySwitcher,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    toastLevel: MutableState<ToastLevel>,
    editTahapId: MutableState<String?>,
    editHargaTahap: MutableState<String>,
    editFeeTahap: MutableState<String>,
    editKirimTahap: MutableState<String>,
    editAdminTahap: MutableState<String>,
    editTglTahap: MutableState<String>,
    editFeeManual: MutableState<Boolean>,
    batalTerimaTahap: MutableState<ProductionResultEntity?>,
    simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit
) {
    Column(Modifier.padding(12.dp)) {
        // Ringkasan bahan/kirim: angka utama di depan badge status
        ringkasBahan.value[item.noSpk]?.let { b ->
            if (b.roll > 0) {
                // This row is only shown when the summary has at least one roll, so a summary
                // entry with roll 0 draws nothing and adds no spacer.
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    ErpStatusPill("Bahan ${formatThousandSeparator(b.total)} · ${b.roll} roll",
                        color = MaterialTheme.colorScheme.secondary)
                    ErpStatusPill("Kirim ${formatThousandSeparator(b.kirim)} · ${b.rollKirim}",
                        color = MaterialTheme.colorScheme.tertiary)
                    // The outstanding amount is total minus sent. For example, total 500 and kirim
                    // 320 give "Belum 180". The difference is not clamped at zero.
                    ErpStatusPill("Belum ${formatThousandSeparator(b.total - b.kirim)}",
                        color = MaterialTheme.colorScheme.outline)
                }
                Spacer(Modifier.height(4.dp))
            }
        }
        // Baris atas: status, nomor SPK, dan tombol aksi
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Status strings are compared literally. Any value outside the four known ones falls
            // back to a generic tip built from labels.spk, while the pill still shows the raw
            // status text.
            val statusTip = when (item.status) {
                "OPEN" -> "Baru dibuat, belum dikerjakan. Untuk SPK titip, bahan boleh diisi sejak status ini."
                "IN_PROGRESS" -> "Sedang dikerjakan / barang sedang di rekanan."
                "COMPLETED" -> "Selesai — semua hasil sudah diterima dan SPK sudah ditutup."
                "CANCELLED" -> "Dibatalkan — bahan/roll sudah dikembalikan ke gudang."
                else -> "Status ${labels.spk}."
            }
            ErpStatusPill(text = item.status, color = statusColor, tooltip = statusTip)
            Spacer(Modifier.width(6.dp))
            Text(item.noSpk, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            // The TITIP badge depends only on tipeProduksi, so it shows for every status,
            // including CANCELLED.
            if (item.tipeProduksi == "TITIP") {
                Spacer(Modifier.width(6.dp)); ErpStatusPill(text = "TITIP", color = MaterialTheme.colorScheme.tertiary,
                    tooltip = "Produksi dititipkan ke rekanan (maklon). Bahan keluar memakai Nota Titip, bukan penjualan — kepemilikannya tetap milik toko.")
            }
            Spacer(Modifier.weight(1f))
            // Editing is offered only while the order is OPEN or IN_PROGRESS. COMPLETED and
            // CANCELLED cards have no edit button.
            if (item.status == "OPEN" || item.status == "IN_PROGRESS") {
                ErpIconButton(
                    Icons.Filled.Edit,
                    "Ubah data ${labels.spk}: produk, qty, keterangan, atau rekanan",
                    tooltip = "Ubah data ${labels.spk}: produk, qty, keterangan, atau rekanan",
                    onClick = EditSpkAction(item, editItem, showForm)
                )
                Spacer(Modifier.width(4.dp))
            }
            // In the OPEN state, TITIP orders get Bahan ahead of Mulai and Batal, while regular
            // orders get only Mulai and Batal.
            if (item.status == "OPEN") {
                if (item.tipeProduksi == "TITIP") {
                    // SPK titip: bahan sudah boleh diisi sebelum produksi dimulai.
                    ErpButton(
                        text = "Bahan",
                        onClick = OpenBahanPanelAction(openBahanPanel, item),
                        variant = ErpButtonVariant.PRIMARY,
                        leadingIcon = Icons.Filled.Inventory,
                        compact = true,
                        tooltip = "Isi bahan/roll yang akan dititipkan ke rekanan"
                    )
                    Spacer(Modifier.width(4.dp))
                }
                ErpButton(
                    text = "Mulai",
                    onClick = StartSpkAction(item, startItem, showStartDialog),
                    variant = ErpButtonVariant.PRIMARY,
                    leadingIcon = Icons.Filled.PlayArrow,
                    compact = true,
                    tooltip = "Mulai produksi SPK ini"
                )
                Spacer(Modifier.width(4.dp))
                ErpButton(
                    text = "Batal",
                    onClick = CancelSpkAction(item, cancelItem, showCancelDialog),
                    variant = ErpButtonVariant.DANGER,
                    leadingIcon = Icons.Filled.Cancel,
                    compact = true,
                    tooltip = "Batalkan SPK ini"
                )
            } else if (item.status == "IN_PROGRESS") {
                // In the IN_PROGRESS state, both order types get Bahan and Overhead. The Overhead
                // button is launched in the given scope because loading its list is a suspend
                // call.
                ErpButton(
                    text = "Bahan",
                    onClick = OpenBahanPanelAction(openBahanPanel, item),
                    variant = ErpButtonVariant.PRIMARY,
                    leadingIcon = Icons.Filled.Inventory,
                    compact = true,
                    tooltip = "Kelola bahan baku untuk SPK ini"
                )
                Spacer(Modifier.width(4.dp))
                ErpButton(
                    text = "Overhead",
                    onClick = {
                        scope.launch {
                            // The overhead list is fetched before the panel flags are set, so the
                            // panel opens already populated with formatted amounts.
                            loadOverheadEffect(item, sumberProduksi, overheadItems, editOverheadItem, showAddOverhead, showAddBahan)
                        }
                    },
                    leadingIcon = Icons.Filled.AttachMoney,
                    tooltip = "Kelola biaya overhead untuk SPK ini"
                )
                // Selesai is offered only to non-TITIP orders. TITIP orders reach the end through
                // the Tutup SPK step in the lower row.
                if (item.tipeProduksi != "TITIP") {
                    Spacer(Modifier.width(4.dp))
                    ErpButton(
                        text = "Selesai",
                        onClick = CompleteSpkAction(item, completeItem, showCompleteDialog),
                        variant = ErpButtonVariant.PRIMARY,
                        leadingIcon = Icons.Filled.CheckCircle,
                        compact = true,
                        tooltip = "Tandai SPK ini selesai diproduksi"
                    )
                }
                Spacer(Modifier.width(4.dp))
                ErpButton(
                    text = "Batal",
                    onClick = CancelSpkAction(item, cancelItem, showCancelDialog),
                    variant = ErpButtonVariant.DANGER,
                    leadingIcon = Icons.Filled.Cancel,
                    compact = true,
                    tooltip = "Batalkan SPK ini"
                )
            }
        }
        // Baris bawah: aksi status titip.
        if (item.tipeProduksi == "TITIP" && item.status != "CANCELLED") {
            // The unpaid service fee is fee minus paid minus claims, floored at zero. For example,
            // fee 1,000,000, paid 600,000 and claims 500,000 give -100,000, which becomes 0, so an
            // over-claim never makes Bayar look due.
            val sisaJasaRow = (item.feeRekanan - item.jasaDibayar - item.klaimRekanan).coerceAtLeast(0.0)
            // A non-blank tgl is the only signal used here that the nota titip has been recorded.
            // A null or empty tgl means nothing has been sent yet.
            val sudahKirim = !item.tgl.isNullOrBlank()
            val adaHasil = item.qtySelesai > 0
            // belumTuntas stays true while the received quantity is below plan, for example 60 of
            // 100. Receiving more than planned also makes it false.
            val belumTuntas = item.qtySelesai < item.qtyRencana
            // Each step bundles an id (used below to de-duplicate), a label, an icon, a color, a
            // tooltip and a click action. The Kirim label switches to "Kirim Ulang" once tgl is
            // set.
            val aksiKirim = SpkLangkah(
                "KIRIM", if (sudahKirim) "Kirim Ulang" else "Kirim ke Rekanan", Icons.AutoMirrored.Filled.Send,
                MaterialTheme.colorScheme.tertiary,
                "Catat nota titip + pindahkan roll ke rekanan. Tombol 'Terima Hasil' muncul setelah nota dicatat — nota itulah yang mengunci nilai serah & HPP kain.",
                SpkKirimAction(item, kirimItem, showKirimDialog)
            )
            val aksiTerima = SpkLangkah(
                "TERIMA", if (adaHasil) "Terima Tahap Berikutnya" else "Terima Hasil",
                Icons.Filled.Download, MaterialTheme.colorScheme.secondary,
                "Tentukan produk jadi + HPP/pcs, catat utang jasa rekanan. Boleh bertahap — sisa kain di rekanan dihitung otomatis.",
                SpkTerimaAction(item, terimaItem, showTerimaDialog)
            )
            // The Bayar tooltip changes with the status: after COMPLETED it describes settling the
            // debt, and before that it describes paying early.
            val aksiBayar = SpkLangkah(
                "BAYAR", "Bayar Rekanan", Icons.Filled.Payments, MaterialTheme.colorScheme.primary,
                if (item.status == "COMPLETED") "Catat pelunasan jasa rekanan — boleh dibayar bertahap."
                else "Bayar ke rekanan saat produksi masih berjalan. Pembayaran awal belum masuk HPP — dikompensasi saat Terima Hasil.",
                SpkBayarAction(item, bayarItem, showBayarDialog)
            )
            val aksiTutup = SpkLangkah(
                "TUTUP", "Tutup SPK", Icons.Filled.CheckCircle, MaterialTheme.colorScheme.outline,
                "Rapikan sisa nilai kain, habiskan roll, dan tandai SPK selesai. Dipakai kalau rekanan berhenti sebelum rencana. Wajib lunas dulu.",
                SpkTutupAction(item, tutupItem, showTutupDialog)
            )
            val aksiCetak = SpkLangkah(
                "CETAK", "Cetak Nota Titip", Icons.Filled.Print, MaterialTheme.colorScheme.outline,
                "Cetak Nota Titip / Surat Jalan ke printer POS atau printer faktur.",
                SpkCetakAction(item, cetakItem, showCetakDialog)
            )
            // Langkah utama = tahap terdepan workflow titip. User cukup mengikuti
            // kartu ini: Kirim -> Terima Hasil -> Bayar Rekanan -> Tutup SPK/Cetak.
            val langkah = when {
                // Cases are checked top-down and the first match wins. Trace: sent, IN_PROGRESS,
                // 60 of 100 received gives Terima; 100 of 100 with 200,000 unpaid gives Bayar; the
                // same but fully paid gives Tutup; COMPLETED with a balance gives Bayar; COMPLETED
                // with balance 0 gives Cetak. An OPEN order with tgl set and nothing received also
                // lands on Terima.
                !sudahKirim -> aksiKirim
                item.status != "COMPLETED" && (!adaHasil || belumTuntas) -> aksiTerima
                item.status != "COMPLETED" && adaHasil && sisaJasaRow > 0 -> aksiBayar
                item.status != "COMPLETED" && adaHasil -> aksiTutup
                sisaJasaRow > 0 -> aksiBayar
                else -> aksiCetak
            }
            Spacer(Modifier.height(4.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // Only the main step gets a full labelled button. Every other applicable step is
                // reduced to an icon button on the right.
                ErpButton(
                    text = langkah.text,
                    onClick = langkah.aksi,
                    leadingIcon = langkah.icon,
                    tooltip = langkah.tip
                )
                // The weighted spacer pushes the retur icon and the secondary step icons to the
                // far end of the row.
                Spacer(Modifier.weight(1f))
                // Retur hanya tersedia kalau sudah ada hasil terima.
                if (adaHasil) ErpIconButton(
                    Icons.AutoMirrored.Filled.AssignmentReturn,
                    "Retur/Klaim: catat barang reject yang ditanggung rekanan — memotong pelunasan jasa",
                    onClick = ReturSpkAction(item, returItem, showReturDialog),
                    variant = ErpButtonVariant.DANGER,
                    tooltip = "Retur/Klaim: catat barang reject yang ditanggung rekanan — memotong pelunasan jasa"
                )
                // Aksi lain yang masih berlaku, selain langkah utama, tampil sebagai tombol ikon.
                val aksiLain = listOf(
                    if (sudahKirim) aksiKirim else null,
                    if (sudahKirim && item.status != "COMPLETED") aksiTerima else null,
                    if (item.status != "COMPLETED" || sisaJasaRow > 0) aksiBayar else null,
                    if (adaHasil && item.status != "COMPLETED") aksiTutup else null,
                    if (sudahKirim) aksiCetak else null
                ).filterNotNull().filter { it.id != langkah.id }
                // The list above is built from the same flags as the main step, and then the main
                // step is removed by id so it never appears twice. For example, sent, IN_PROGRESS,
                // 60 of 100 and a balance above 0 give Terima as the main step, with Kirim Ulang,
                // Bayar, Tutup and Cetak as icons. Before sending, only Bayar can appear here, and
                // only when the order is not COMPLETED or still has a balance.
                aksiLain.forEach { aksi ->
                    ErpIconButton(aksi.icon, "${aksi.text}: ${aksi.tip}", onClick = aksi.aksi, tooltip = "${aksi.text}: ${aksi.tip}")
                }
            }
        }
        // This divider separates the action rows from the badge below. The badge is drawn for
        // every order type and receives the shared maps and the riwayat dialog state.
        HorizontalDivider(Modifier.padding(vertical = 4.dp))
        // Status hasil titip ke HPP kain.
        BadgeStatusTitip(
            rekananMap, petaNamaProduk, riwayatItem, riwayatMode, showRiwayatDialog,
            nilaiSerahKirimPerSpk, serahTerpakaiPerSpk, item
        )
        // Detail bahan/overhead per SPK, bisa dibuka-tutup dari kartu.
        if (item.status == "IN_PROGRESS" || item.status == "COMPLETED" || (item.tipeProduksi == "TITIP" && item.status == "OPEN")) {
        // The detail sections exist only for IN_PROGRESS, COMPLETED, or TITIP orders still OPEN.
        // Because every remember here is keyed by noSpk, showing another order in the same slot
        // resets the flags to collapsed and the lists to empty.
        val noSpk = item.noSpk
        val bahanExpanded = remember(noSpk) { mutableStateOf(false) }
        val bahanItems = remember(noSpk) { mutableStateOf<List<ProductionMaterialUseEntity>>(emptyList()) }
        val bahanNamaMap = remember(noSpk) { mutableStateOf<Map<String, String>>(emptyMap()) }
        // The effect is keyed on the list value, so names are looked up again each time bahanItems
        // receives a new list, and once at first composition with the empty list.
        LaunchedEffect(bahanItems.value) { loadBahanNamaMap(bahanItems, sumberStok, bahanNamaMap) }

        val overheadExpanded = remember(noSpk) { mutableStateOf(false) }
        val overheadDisplayItems = remember(noSpk) { mutableStateOf<List<OverheadItem>>(emptyList()) }
        Spacer(Modifier.height(6.dp))
        HorizontalDivider(color = garisTegas(MaterialTheme.colorScheme.outlineVariant))
        Spacer(Modifier.height(4.dp))
        // The whole header row is the click target. The expand flag and the list state are both
        // handed to bahanToggle, together with the scope and the production source.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = bahanToggle(
                bahanExpanded, bahanItems, scope, sumberProduksi, item)).padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                if (bahanExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(4.dp))
            Text("Daftar Bahan", fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
            // bahanItems starts empty, so no count is shown until something writes a non-empty
            // list into it.
            if (bahanItems.value.isNotEmpty()) {
                Spacer(Modifier.width(4.dp))
                Text("(${bahanItems.value.size})", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
        AnimatedVisibility(bahanExpanded.value) {
            // The helper call returns a value that is invoked at once with this, the
            // AnimatedVisibility content scope, so its UI is built inside the animated block.
            SPKListAnimatedContent(bahanItems, bahanNamaMap, editingSerahId, editingSerahValue, scope, repositorySwitcher, sumberProduksi, item, spkRepo, loadData, snackbarHostState, materialItems, toastLevel)(this)
        }
        // The overhead header follows the same pattern as the material header. Its action also
        // gets the snackbar host and toastLevel, and it fills overheadDisplayItems, which the
        // header count and the panel below both read.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = SpkOverheadExpandAction(
                scope, overheadExpanded, overheadDisplayItems, item, sumberProduksi, snackbarHostState, toastLevel)).padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                if (overheadExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(4.dp))
            Text("Biaya Overhead", fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
            if (overheadDisplayItems.value.isNotEmpty()) {
                Spacer(Modifier.width(4.dp))
                var totalOvh = 0.0
                // The total is parsed back from formatted strings by removing dots as thousand
                // separators, so "1.250.000" becomes 1250000. A string that still fails to parse,
                // such as one with a comma, counts as 0. The sum is recomputed on every
                // recomposition.
                for (it in overheadDisplayItems.value) totalOvh += it.biaya.replace(".", "").toDoubleOrNull() ?: 0.0
                Text("(${overheadDisplayItems.value.size} - ${formatCurrency(totalOvh)})", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
        AnimatedVisibility(overheadExpanded.value) {
            SPKScreenOverheadContent(overheadDisplayItems)
        }
        // Riwayat Terima (titip yang sudah ada hasil terima): rincian & koreksi per tahap.
        if (item.tipeProduksi == "TITIP" && item.qtySelesai > 0) {
            // The history section exists only for TITIP orders with at least one unit received.
            // Its state is keyed by noSpk like the other sections.
            val riwayatExpanded = remember(noSpk) { mutableStateOf(false) }
            val riwayatHasil = remember(noSpk) { mutableStateOf<List<ProductionResultEntity>>(emptyList()) }
            // This effect reloads the receipt history whenever the SPK is saved again (rowVersion), so a
            // newly received or corrected stage appears without collapsing the section. noSpk is also a
            // key so that a different SPK gets its own history.
            LaunchedEffect(item.rowVersion, noSpk) {
                // The loader is constructed and invoked right away inside the effect, so it runs
                // again whenever rowVersion or noSpk changes, whether or not the section is
                // expanded.
                LoadRiwayatHasil(item, sumberProduksi, riwayatHasil)()
            }
            // ToggleRiwayatExpanded receives only the expand flag. The history list is filled by
            // the effect above, not by this click.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = ToggleRiwayatExpanded(
                    riwayatExpanded)).padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    if (riwayatExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(4.dp))
                Text("Riwayat Terima", fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                // The count of stages appears only after the effect has put at least one result
                // into riwayatHasil.
                if (riwayatHasil.value.isNotEmpty()) {
                    Spacer(Modifier.width(4.dp))
                    Text("(${riwayatHasil.value.size} tahap)", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
            }
            AnimatedVisibility(riwayatExpanded.value) {
                // The per-stage edit fields, batalTerimaTahap and the save callback all come from
                // the caller and are not remembered here, so collapsing this section does not
                // clear an edit in progress.
                SpkDetailAnimatedContent(item, riwayatHasil, editTahapId, editHargaTahap, editFeeTahap, editKirimTahap, editAdminTahap, editTglTahap, editFeeManual, batalTerimaTahap, scope, simpanKoreksiTerima)
            }
        }
        }
    }
}
