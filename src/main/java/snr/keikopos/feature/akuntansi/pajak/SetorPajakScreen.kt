package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.pajak.BarisKewajibanLayar
import snr.keikopos.feature.laporan.pajak.BentukWp
import snr.keikopos.feature.laporan.pajak.MetodePph
import snr.keikopos.feature.laporan.pajak.PeriodeSetor
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.SetoranPajak
import snr.keikopos.feature.laporan.pajak.muatKewajibanPajak
import snr.keikopos.feature.laporan.pajak.muatSetoranPajak
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.SaldoAkunRepository
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.util.DateTimeUtils

/**
 * Halaman setor pajak: kewajiban satu masa pajak (dihitung lewat
 * [muatKewajibanPajak]) dan pencatatan setorannya ke kas negara (masa + NTPN).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetorPajakScreen(onBack: () -> Unit = {}) {
    val sessionManager = LocalSessionManager.current
    val switcher = LocalRepositorySwitcher.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val focus = LocalFocusManager.current
    val saldoAkunRepo = remember {
        SaldoAkunRepository(DatabaseHelper.getDatabase(), switcher.jurnalRepository)
    }

    // Masa default: masa sebelum tanggal saat ini.
    val periodeState = remember {
        val dariSaatIni = PeriodeSetor.dariTanggal(DateTimeUtils.getCurrentDateTimeString())
        // dariTanggal can return null. A fixed fallback masa is then used instead of the previous
        // one.
        mutableStateOf(dariSaatIni?.sebelumnya() ?: PeriodeSetor(bulan = 1, tahun = 2026))
    }
    val periode by periodeState

    // Profil pajak — dimuat dari perusahaan lalu bisa dibenahi perusahaan.
    val pkpState = remember { mutableStateOf(false) }
    var pkp by pkpState
    val finalUmkmState = remember { mutableStateOf(true) }
    var finalUmkm by finalUmkmState
    val pembebasanOpState = remember { mutableStateOf(false) }
    val pembebasanOp by pembebasanOpState
    var profilSiap by remember { mutableStateOf(false) }

    var baris by remember { mutableStateOf<List<BarisKewajibanLayar>>(emptyList()) }
    val setoranState = remember { mutableStateOf<List<SetoranPajak>>(emptyList()) }
    var setoran by setoranState
    var memuat by remember { mutableStateOf(true) }
    // Its value matters only as a key of the load effect. It is handed to the form sheet so a
    // saved setoran can force a reload of the same masa.
    val muatUlangState = remember { mutableIntStateOf(0) }
    val muatUlang by muatUlangState
    val pesanState = remember { mutableStateOf<String?>(null) }
    var pesan by pesanState
    val tingkatPesanState = remember { mutableStateOf<ToastLevel>(ToastLevel.Success) }
    val daftarKasBankState = remember { mutableStateOf<List<String>>(emptyList()) }
    var daftarKasBank by daftarKasBankState
    val formState = remember { mutableStateOf<FormSetor?>(null) }
    var form by formState
    val cariAkunTerbukaState = remember { mutableStateOf(false) }
    var cariAkunTerbuka by cariAkunTerbukaState
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val fJumlah = remember { FocusRequester() }
    val fNtpn = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        // Profil dari data perusahaan; bila gagal dimuat: bukan PKP, PPh final UMKM.
        val p = runCatching { switcher.perusahaanRepository.getPerusahaan() }.getOrNull()
        // pkp is true only when the profile loaded and its flag equals 1. finalUmkm starts as its
        // inverse and can be changed on the card afterwards.
        pkp = p?.pkp == 1
        finalUmkm = p?.pkp != 1
        // Set only after pkp and finalUmkm, so the first load below already uses the company
        // profile instead of the defaults.
        profilSiap = true
        daftarKasBank = daftarKasBankDariCoa(switcher)
    }
    // Keyed on whether a form is open rather than on the form itself, so focus is requested only
    // when the sheet opens, not on every edit to the form.
    LaunchedEffect(form != null) {
        if (form != null) {
            // Tunggu satu frame agar field jumlah sudah tersusun sebelum diberi fokus.
            withFrameNanos { }
            // requestFocus throws if the requester is not yet attached to a field; the failure is
            // ignored so the sheet still opens.
            runCatching { fJumlah.requestFocus() }
        }
    }

    // Muat ulang kewajiban dan setoran tiap masa, metode PPh, kesiapan profil
    // atau penanda muat ulang berubah.
    LaunchedEffect(periode, finalUmkm, profilSiap, muatUlang) {
        // Nothing is computed until the profile has been read, which avoids a first pass with the
        // default profile.
        if (!profilSiap) return@LaunchedEffect
        memuat = true
        try {
            val profil = ProfilPajak(
                bentukWp = if (pembebasanOp) BentukWp.ORANG_PRIBADI else BentukWp.BADAN,
                metodePph = if (finalUmkm) MetodePph.FINAL_UMKM else MetodePph.PEMBUKUAN,
                pkp = pkp,
                pembebasanOp = pembebasanOp,
            )
            baris = muatKewajibanPajak(switcher, periode, profil)
            setoran = muatSetoranPajak(switcher, periode)
        } catch (e: Exception) {
            kabari(pesanState, tingkatPesanState, "Gagal memuat kewajiban: ${e.message}", ToastLevel.Danger)
        } finally {
            // Runs on success, failure and cancellation, so the loading text never stays up.
            memuat = false
        }
    }
    // showSnackbar suspends until dismissal. Clearing pesan afterwards lets the same text be shown
    // again later. A new message arriving meanwhile restarts this effect and cancels the current
    // snackbar.
    LaunchedEffect(pesan) { pesan?.let { snackbar.showSnackbar(it); pesan = null } }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(
                "Setor Pajak",
                "Kewajiban satu masa pajak + catat setorannya ke kas negara",
                onBack = onBack,
                actions = {},
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth(CommonUiDimens.screenContentWidthFraction)
                    .fillMaxHeight()
                    .align(Alignment.CenterHorizontally)
                    .verticalScroll(rememberScrollState())
                    .padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            ) {
                WinUiCard(title = "MASA PAJAK") {
                    masaPajakContent(this, focus, periodeState, pkpState, finalUmkmState, pembebasanOpState)
                }
                if (memuat) {
                    Text(
                        "Memuat kewajiban\u2026",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                baris.forEach { b ->
                    KartuKewajiban(
                        b,
                        setoran.filter { it.jenis == b.kewajiban.jenis },
                        {
                            // muatFormKewajiban suspends, so it runs in the screen scope. The
                            // sheet appears once it fills formState.
                            scope.launch {
                                muatFormKewajiban(b, switcher, periodeState, daftarKasBankState, formState)
                            }
                        },
                    )
                }
                if (setoran.isNotEmpty()) {
                    WinUiCard(title = "SETORAN TERCATAT") {
                        setoranTercatatContent(this, periodeState, setoranState)
                    }
                }
            }
        }
        SnackbarHost(
            snackbar,
            Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd),
        ) { data -> tingkatPesanContent(tingkatPesanState, data) }

        if (form != null) {
            CommonResponsiveSheet(
                true,
                { form = null },
                sheetState,
                isWide = CommonUiDimens.isWideScreen,
                widthFraction = if (CommonUiDimens.isWideScreen) 0.45f else 0.95f,
            ) {
                formSetorSheetContent(
                    this, formState, focus, fJumlah, fNtpn, periodeState, cariAkunTerbukaState,
                    daftarKasBankState, scope, saldoAkunRepo, sessionManager, switcher, pesanState,
                    tingkatPesanState, muatUlangState,
                )
            }
        }
        if (cariAkunTerbuka) {
            // Shares sheetState with the form sheet.
            CommonResponsiveSheet(
                true,
                { cariAkunTerbuka = false },
                sheetState,
                isWide = CommonUiDimens.isWideScreen,
                widthFraction = if (CommonUiDimens.isWideScreen) 0.45f else 0.95f,
            ) {
                cariAkunSheetContent(cariAkunTerbukaState, formState, this)
            }
        }
    }
}
