/*
 * Builds the sales screen's footer: a pure function formats a one-line summary of the current
 * transaction, and a composable feeds it from PenjualanState and the session into
 * DesktopStatusBar. The composable also collects a pending-sync count, derives the connection mode
 * and subscription expiry text, and hosts the tenant picker dialog. The dialog's visibility, list,
 * error, progress and download state live in remembered Compose state. Tenant switch and download
 * run in coroutines that write back through setter lambdas.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.tenant.DialogPilihTenant
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.feature.transaksi.penjualan.MetodeBayarJual
import snr.keikopos.feature.transaksi.penjualan.PenjualanState
import snr.keikopos.feature.transaksi.penjualan.namaBankDipilih
import snr.keikopos.global.AppState
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateStringRegional
import snr.keikopos.global.formatThousandSeparator

// ─────────────────────────────────────────────────────────────────────────────
// INFO BAR PENJUALAN — ringkasan satu baris di dalam DesktopStatusBar:
//   nomor transaksi · ringkasan item/qty + bayar/kembali · printer
// ─────────────────────────────────────────────────────────────────────────────
fun infoBarisPenjualan(
    noTrx: String,
    sumberSoOrder: String? = null,
    jumlahItem: Int,
    totalQty: Double,
    totalNilai: Double,
    kembali: Double,
    metodeBayar: String?,
    namaAkunBank: String?,
    labelPrinter: String,
    namaPrinter: String?
): String {
    // Segments are appended in display order and joined with " · " at the end, so any optional
    // segment that is skipped leaves no empty separator.
    val bagian = mutableListOf<String>()
    // Nomor transaksi aktif, disertai nomor SO sumber bila ada.
    noTrx.trim().takeIf { it.isNotBlank() }?.let {
        // The SO source is shown only alongside a non-blank transaction number; a blank noTrx
        // drops the whole segment, SO number included.
        val sumber = sumberSoOrder?.trim()?.takeIf { s -> s.isNotBlank() }
        bagian += if (sumber != null) "$it (dari SO $sumber)" else it
    }
    // The cart segment is always present, so the result is never empty. Example: 3 items with
    // quantities 2 and 1.5 and 1.5 give "3 item · " followed by the formatted 5 and " qty".
    bagian += if (jumlahItem <= 0) "Keranjang kosong" else "$jumlahItem item · ${formatThousandSeparator(totalQty)} qty"
    val metode = metodeBayar?.trim().orEmpty()
    // A "-" label counts as no payment method. The footer passes null in SO mode, so the payment
    // segment is left out there.
    if (metode.isNotBlank() && metode != "-") {
        val nama = namaAkunBank?.trim().orEmpty()
        bagian += if (nama.isNotBlank()) "Bayar $metode ($nama)" else "Bayar $metode"
    }
    if (totalNilai > 0) bagian += "Total Rp ${formatCurrency(totalNilai)}"
    // Change appears only when there is a positive total and change is non-zero. A negative value
    // is shown as a shortfall: kembali = -2000 yields "Kurang Rp" with the formatted 2000.
    if (totalNilai > 0 && kembali != 0.0) {
        bagian += if (kembali > 0) "Kembali Rp ${formatCurrency(kembali)}" else "Kurang Rp ${formatCurrency(kotlin.math.abs(kembali))}"
    }
    // Printer aktif, atau beritahu bila belum dipilih.
    val printer = namaPrinter?.trim().orEmpty()
    // A blank name and "none" in any letter case both read as no printer selected.
    bagian += if (printer.isBlank() || printer.equals("none", ignoreCase = true)) {
        "$labelPrinter belum dipilih"
    } else {
        "$labelPrinter $printer"
    }
    return bagian.joinToString(" · ")
}

// ─────────────────────────────────────────────────────────────────────────────
// Footer bar
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun PenjualanFooterBar(state: PenjualanState, modifier: Modifier = Modifier, sessionManager: SessionManager = LocalSessionManager.current) {
    // Sync pending count — reactive flow, dibuat ulang hanya saat dbSwitcherEpoch berubah
    val unsyncedCountFlow: Flow<Int> = AppState.dbSwitcherEpoch.let {
        // Keyed on the epoch, so the flow is rebuilt only when the database is switched. With no
        // sync repository, emptyFlow never emits and pending stays at its initial 0.
        remember(it) { RepositoryHelper.syncRepositoryAda()?.getUnsyncedCountFlow() ?: emptyFlow() }
    }
    val pending by unsyncedCountFlow.collectAsState(0)

    // Connection info dari session
    val modeKoneksi = sessionManager.operationMode?.ifBlank { null } ?: "STAND_ALONE"

    // MU expired beserta tipe (muType) bila ada
    val masaAktif = sessionManager.muExpired?.ifBlank { null }?.let { raw ->
        val tglFmt = formatDateStringRegional(raw)
        // masaAktif is null when muExpired is blank. The type suffix is added only when muType is
        // non-blank.
        val tipe = sessionManager.muType?.ifBlank { null }?.let { " ($it)" } ?: ""
        "$tglFmt$tipe"
    }
    // In SO mode the summary uses grandTotal, has no change or payment method, and uses the
    // invoice printer.
    val isOrderMode = state.mode == PenjualanState.TrxMode.SO
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // State dialog Pilih Tenant dari footer.
    var tampilkanPilihTenant by remember { androidx.compose.runtime.mutableStateOf(false) }
    // These states survive recomposition and are handed to the dialog and to the coroutine helpers
    // through setter lambdas.
    var daftarTenant by remember { androidx.compose.runtime.mutableStateOf<List<snr.keikopos.feature.tenant.TenantPilihan>>(emptyList()) }
    var sedangPindahTenant by remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    var galatPindahTenant by remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    var progresPindahTenant by remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    // Tenant yang sedang diunduh beserta fraksi progresnya.
    var unduhTenantEmail by remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    var unduhTenantPersen by remember { androidx.compose.runtime.mutableStateOf<Float?>(null) }

    // Klik label tenant di footer membuka dialog Pilih Tenant; bila keranjang masih
    // berisi, dialog tampil dengan peringatan.
    val bukaPilihTenant = remember(state) {
        {
            daftarTenant = PindahTenant.daftar()
            galatPindahTenant = if (state.cartItems.isEmpty()) null
                else "Keranjang masih berisi ${state.cartItems.size} item — simpan atau kosongkan dulu."
            tampilkanPilihTenant = true
        }
    }

    if (tampilkanPilihTenant) {
        DialogPilihTenant(
            daftar = daftarTenant,
            sedangPindah = sedangPindahTenant,
            galat = galatPindahTenant,
            onPilih = { email ->
                scope.launch {
                    // The setters let the suspending helper update the switching, error, progress
                    // and visibility state. The coroutine runs in the composition scope and is
                    // cancelled if the footer leaves composition.
                    kirimEmailPindahTenant(email, { sedangPindahTenant = it }, { galatPindahTenant = it }, { progresPindahTenant = it }, { tampilkanPilihTenant = it })
                }
            },
            onTutup = { tampilkanPilihTenant = false },
            onDaftarBerubah = { daftarTenant = PindahTenant.daftar() },
            progres = progresPindahTenant,
            mengunduh = unduhTenantEmail,
            persenUnduh = unduhTenantPersen,
            onUnduh = { email ->
                scope.launch {
                    // The download path shares the switch error slot and may replace the tenant
                    // list.
                    kirimEmailUnduhTenant(email, { unduhTenantEmail = it }, { unduhTenantPersen = it }, { galatPindahTenant = it }, { daftarTenant = it })
                }
            },
        )
    }

    // User text joins the non-blank id and name with " - " and becomes null when both are blank.
    snr.keikopos.global.desktop.DesktopStatusBar(
        tenant                  = sessionManager.currentPerusahaan?.naPer,
        lokasi                  = sessionManager.lokasi,
        mode                    = modeKoneksi,
        sumberData              = if (modeKoneksi == "CLOUD_VPS") "cloud" else "lokal",
        modifier                = modifier,
        infoBaris               = infoBarisPenjualan(
            noTrx = state.noTrx,
            sumberSoOrder = state.sumberSoOrder,
            jumlahItem = state.cartItems.size,
            totalQty = state.cartItems.sumOf { it.qty ?: 0.0 },
            totalNilai = if (isOrderMode) state.grandTotal else state.totalBayar,
            kembali = if (isOrderMode) 0.0 else state.kembali,
            metodeBayar = if (isOrderMode) null else MetodeBayarJual.label(state.metodeBayar),
            namaAkunBank = if (isOrderMode) null else namaBankDipilih(state.selectedBank, state.availableBanks).takeIf { it.isNotBlank() },
            labelPrinter = if (isOrderMode) "Cetak SO" else "Struk",
            namaPrinter = if (isOrderMode) sessionManager.fakturPrinterName else sessionManager.printerName,
        ),
        pending                 = pending,
        terminal                = sessionManager.terminalId,
        user                    = listOfNotNull(
            sessionManager.userId?.ifBlank { null },
            sessionManager.userName?.ifBlank { null }
        ).joinToString(" - ").takeIf { it.isNotBlank() },
        level                   = sessionManager.level?.ifBlank { null },
        masaAktif               = masaAktif,
        versi                   = snr.keikopos.BuildKonfig.APP_VERSION,
        onTenantClick           = bukaPilihTenant,
    )
}
