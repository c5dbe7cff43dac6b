/*
 * Shows the tax obligations of one monthly tax period and records a deposit of each to the state
 * treasury, with a period number (masa) and an optional NTPN. SetorPajakScreen keeps every value
 * in remembered MutableState holders and passes the holders themselves to the field, list, sheet
 * and account-picker composables, which write back into them. At start the company profile is read
 * and profilSiap is set. That unblocks the effect that loads obligations and deposits again
 * whenever the period, PPh method, exemption or reload counter changes. A deposit form opens from
 * an obligation card, is checked against the period's deposit window and is then saved in the
 * screen's coroutine scope. The file also holds helpers for the deposit-date window,
 * date-to-millis conversion and Rupiah formatting.
 */
package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.pajak.AturanSetorPajak
import snr.keikopos.feature.laporan.pajak.BarisKewajibanLayar
import snr.keikopos.feature.laporan.pajak.BentukWp
import snr.keikopos.feature.laporan.pajak.JenisPajak
import snr.keikopos.feature.laporan.pajak.MetodePph
import snr.keikopos.feature.laporan.pajak.PeriodeSetor
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.SetoranPajak
import snr.keikopos.feature.laporan.pajak.StatusSetor
import snr.keikopos.feature.laporan.pajak.muatKewajibanPajak
import snr.keikopos.feature.laporan.pajak.muatSetoranPajak
import snr.keikopos.feature.shared.CariAkun
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SaldoAkunRepository
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpOutlinedButton
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.components.WinUiToggleSwitch
import snr.keikopos.util.DateTimeUtils

/**
 * Halaman setor pajak: kewajiban satu masa pajak (dihitung lewat
 * [muatKewajibanPajak]) dan pencatatan setorannya ke kas negara (masa + NTPN).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetorPajakScreen(onBack: () -> Unit = {}) {
    // The screen reads the session and repository switcher from composition locals, so it only
    // works inside a tree that provides both.
    val sessionManager = LocalSessionManager.current
    val switcher = LocalRepositorySwitcher.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val focus = LocalFocusManager.current
    // remember has no keys here, so the repository is built once per screen instance with the
    // jurnalRepository seen on first composition. A later switcher change does not rebuild it.
    val saldoAkunRepo = remember {
        SaldoAkunRepository(DatabaseHelper.getDatabase(), switcher.jurnalRepository)
    }

    // Masa default: masa sebelum tanggal saat ini.
    val periodeState = remember {
        // dariTanggal returns null when it cannot read the current date string; in that case a
        // fixed January period is used instead of the previous one.
        val dariSaatIni = PeriodeSetor.dariTanggal(DateTimeUtils.getCurrentDateTimeString())
        mutableStateOf(dariSaatIni?.sebelumnya() ?: PeriodeSetor(bulan = 1, tahun = 2026))
    }
    val periode by periodeState

    // Profil pajak — dimuat dari perusahaan lalu bisa dibenahi perusahaan.
    val pkpState = remember { mutableStateOf(false) }
    // Each value is held twice: the holder is passed to child composables that must write it, and
    // the delegate is used for reads and writes in this function.
    var pkp by pkpState
    val finalUmkmState = remember { mutableStateOf(true) }
    var finalUmkm by finalUmkmState
    val pembebasanOpState = remember { mutableStateOf(false) }
    val pembebasanOp by pembebasanOpState
    // Stays false until the profile effect finishes, which keeps the load effect from running with
    // the default profile.
    var profilSiap by remember { mutableStateOf(false) }

    var baris by remember { mutableStateOf<List<BarisKewajibanLayar>>(emptyList()) }
    val setoranState = remember { mutableStateOf<List<SetoranPajak>>(emptyList()) }
    var setoran by setoranState
    var memuat by remember { mutableStateOf(true) }
    // A plain counter used only as an effect key. Any change to its value forces the obligations
    // and deposits to load again even when nothing else changed.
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

    // Runs once per entry to the screen. Profile flags are set before profilSiap, so the load
    // effect restarted by profilSiap already sees the final pkp and finalUmkm. The cash/bank list
    // is fetched after that, so it can arrive after the first load has begun.
    LaunchedEffect(Unit) {
        // Profil dari data perusahaan; bila gagal dimuat: bukan PKP, PPh final UMKM.
        val p = runCatching { switcher.perusahaanRepository.getPerusahaan() }.getOrNull()
        // Only pkp == 1 counts as PKP. A null company (load failed or no record) gives pkp false
        // and finalUmkm true, and finalUmkm is always the opposite of pkp at start.
        pkp = p?.pkp == 1
        finalUmkm = p?.pkp != 1
        profilSiap = true
        daftarKasBank = daftarKasBankDariCoa(switcher)
    }
    // The key is the open/closed state, not the form itself, so typing into the form does not
    // restart this effect. Focus is requested only when the sheet opens.
    LaunchedEffect(form != null) {
        if (form != null) {
            // Tunggu satu frame agar field jumlah sudah tersusun sebelum diberi fokus.
            withFrameNanos { }
            // runCatching keeps a requestFocus that throws, for example because the field is not
            // yet attached after one frame, from cancelling the effect.
            runCatching { fJumlah.requestFocus() }
        }
    }

    // Muat ulang kewajiban dan setoran tiap masa, metode PPh, kesiapan profil
    // atau penanda muat ulang berubah.
    LaunchedEffect(periode, finalUmkm, pembebasanOp, profilSiap, muatUlang) {
        // Leaves before touching memuat, so the loading text stays visible until the profile is
        // ready.
        if (!profilSiap) return@LaunchedEffect
        memuat = true
        try {
            // pkp is read here but is not a key, so a change to pkp alone does not reload.
            // Example: pembebasanOp true with finalUmkm true builds ORANG_PRIBADI with FINAL_UMKM;
            // both false builds BADAN with PEMBUKUAN.
            val profil = ProfilPajak(
                bentukWp = if (pembebasanOp) BentukWp.ORANG_PRIBADI else BentukWp.BADAN,
                metodePph = if (finalUmkm) MetodePph.FINAL_UMKM else MetodePph.PEMBUKUAN,
                pkp = pkp,
                pembebasanOp = pembebasanOp,
            )
            // Obligations are loaded before deposits. If the first call throws, the deposit list
            // keeps its previous period's value and only the error toast appears.
            baris = muatKewajibanPajak(switcher, periode, profil)
            setoran = muatSetoranPajak(switcher, periode)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            kabari(pesanState, tingkatPesanState, "Gagal memuat kewajiban: ${e.message}", ToastLevel.Danger)
        } finally {
            // memuat is cleared even after an error or cancellation; a restarted effect sets it
            // true again at once.
            memuat = false
        }
    }
    // showSnackbar suspends until the toast is dismissed, and pesan is cleared only afterwards. A
    // new message during that time restarts the effect and cancels the current toast. Clearing
    // allows the same text to be shown again later.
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
                    // The fields write straight into periode, finalUmkm and pembebasanOp, and
                    // because those are keys of the load effect each edit reloads the obligations.
                    SetorPajakFields(focus, periodeState, pkpState, finalUmkmState, pembebasanOpState)
                }
                if (memuat) {
                    Text(
                        "Memuat kewajiban\u2026",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Each obligation card receives only the deposits whose jenis equals its own.
                baris.forEach { b ->
                    KartuKewajiban(
                        b,
                        setoran.filter { it.jenis == b.kewajiban.jenis },
                        {
                            // The form is prepared asynchronously in the screen scope. The sheet
                            // appears only once the form state becomes non-null, and each tap
                            // launches its own preparation.
                            scope.launch {
                                muatFormSetorAwal(b, switcher, periodeState, daftarKasBankState, formState)
                            }
                        },
                    )
                }
                // The recorded-deposits card is left out entirely when the period has no deposits.
                if (setoran.isNotEmpty()) {
                    WinUiCard(title = "SETORAN TERCATAT") {
                        SetoranColumn(periodeState, setoranState)
                    }
                }
            }
        }
        // The toast colour is read from tingkatPesanState when the snackbar is drawn, so the level
        // must be set together with the text.
        SnackbarHost(
            snackbar,
            Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd),
        ) { data -> SetoranSnackbar(tingkatPesanState, data) }

        // The sheet's presence is driven only by form. Dismissing it, Batal and a successful
        // validation in the save path all close it by setting form to null.
        if (form != null) {
            CommonResponsiveSheet(
                true,
                { form = null },
                sheetState,
                isWideScreen = CommonUiDimens.isWideScreen,
                widthFraction = if (CommonUiDimens.isWideScreen) 0.45f else 0.95f,
            ) {
                SetorPajakSheetContent(
                    formState, focus, fJumlah, fNtpn, periodeState, cariAkunTerbukaState,
                    daftarKasBankState, scope, saldoAkunRepo, sessionManager, switcher, pesanState,
                    tingkatPesanState, muatUlangState,
                )
            }
        }
        // The account picker uses the same sheetState as the deposit sheet and is shown on top of
        // it while cariAkunTerbuka is true. Its result is written into the open form.
        if (cariAkunTerbuka) {
            CommonResponsiveSheet(
                true,
                { cariAkunTerbuka = false },
                sheetState,
                isWideScreen = CommonUiDimens.isWideScreen,
                widthFraction = if (CommonUiDimens.isWideScreen) 0.45f else 0.95f,
            ) {
                CariAkunSheet(cariAkunTerbukaState, formState)
            }
        }
    }
}

/**
 * Maps each StatusSetor to a fixed label and pill tone. The when is exhaustive, so adding a status
 * requires a branch here.
 */
@Composable
private fun LencanaStatus(status: StatusSetor) {
    val (teks, warna) = when (status) {
        StatusSetor.NIHIL -> "NIHIL" to MaterialTheme.colorScheme.onSurfaceVariant
        StatusSetor.BELUM -> "BELUM SETOR" to MaterialTheme.colorScheme.error
        StatusSetor.SEBAGIAN -> "SEBAGIAN" to orangeMaterial
        StatusSetor.LUNAS -> "LUNAS" to successSoft
    }
    val tone = when (status) {
        StatusSetor.NIHIL -> ErpPillTone.NEUTRAL
        StatusSetor.BELUM -> ErpPillTone.DANGER
        StatusSetor.SEBAGIAN -> ErpPillTone.WARNING
        StatusSetor.LUNAS -> ErpPillTone.SUCCESS
    }
    ErpStatusPill(teks, tone = tone)
}

/**
 * Returns six years, newest first, such as the current year down to five years back. If the first
 * four characters of the date string are not a number, the fixed fallback year is the start.
 */
private fun tahunMasa(): List<String> {
    val tahunIni = DateTimeUtils.getCurrentDateTimeString().take(4).toIntOrNull() ?: 2026
    return (tahunIni downTo tahunIni - 5).map { it.toString() }
}

/**
 * Each of the three sources is fetched in its own runCatching. A failing source is printed and
 * treated as empty, so the list is still built from the others. Only the first emission of each
 * CoA flow is taken.
 */
private suspend fun daftarKasBankDariCoa(switcher: RepositorySwitcher): List<String> {
    // Tentukan kode akun mana saja yang termasuk kas/bank lewat dua jalur:
    //  1) pemetaan fungsi sistem di connected_account (KAS / BANK),
    //  2) header akun yang namanya memuat "kas"/"bank".
    val akun = runCatching { switcher.coARepository.getAllAkun().firstOrNull().orEmpty() }
        .onFailure { println("[SetorPajak] gagal memuat CoA: ${it.message}") }
        .getOrDefault(emptyList())

    val headers = runCatching { switcher.coARepository.getAllHeaders().firstOrNull().orEmpty() }
        .onFailure { println("[SetorPajak] gagal memuat header CoA: ${it.message}") }
        .getOrDefault(emptyList())
    // The header match is case-insensitive and on substrings, so any header name containing "kas"
    // or "bank" anywhere qualifies.
    val headerKasBank = headers
        .filter { it.nama.contains("kas", ignoreCase = true) || it.nama.contains("bank", ignoreCase = true) }
        .map { it.id }
        .toSet()

    // listOfNotNull drops a function code that has no mapped account, so zero, one or two codes
    // can come from this path.
    val dariPemetaan = runCatching {
        val connected = switcher.connectedAccountRepository
        listOfNotNull(
            connected.getByFunctionCode("KAS")?.kodeAkun,
            connected.getByFunctionCode("BANK")?.kodeAkun,
        )
    }.onFailure { println("[SetorPajak] gagal memuat pemetaan kas/bank: ${it.message}") }
        .getOrDefault(emptyList())

    // Deleted accounts (isDeleted != 0) are excluded. An account matching both paths appears once
    // after distinct. Entries are "kode - nama" strings sorted as text, so the order follows the
    // code prefix character by character.
    return akun
        .filter { it.isDeleted == 0 && (it.kodeAkun in dariPemetaan || it.headerId in headerKasBank) }
        .map { "${it.kodeAkun} - ${it.nama}" }
        .distinct()
        .sorted()
}

/** Hari ini bila masih dalam jendela setoran [masa]; selain itu awal bulan berikutnya. */
fun tanggalDalamJendela(masa: PeriodeSetor): String {
    // The first ten characters of the current date-time string are used as the date and compared
    // as text by dalamJendelaSetoran.
    val hariIni = DateTimeUtils.getCurrentDateTimeString().take(10)
    return if (dalamJendelaSetoran(hariIni, masa)) hariIni else masa.berikutnya().awalBulan
}

/** True bila tanggal jatuh dalam masa [masa] + s.d. akhir bulan berikutnya. */
internal fun dalamJendelaSetoran(tanggal: String, masa: PeriodeSetor): Boolean {
    // The comparison is on strings, so the window check relies on zero-padded yyyy-MM-dd text.
    // Input "2026-04-30 10:15" is cut to "2026-04-30" and is inside when it lies between
    // masa.awalBulan and the akhirBulan of the next masa. Blank input is always outside.
    val t = tanggal.trim().take(10)
    return t.isNotBlank() && t >= masa.awalBulan && t <= masa.berikutnya().akhirBulan
}

/**
 * Millis awal hari (UTC) dari tanggal "yyyy-MM-dd".
 * Tanggal yang tak dapat dibaca diperlakukan sebagai hari ini.
 */
fun tanggalKeMillis(tanggal: String): Long = try {
    // Only the first ten characters after trimming are parsed, so a trailing time part is ignored.
    // The fallback parses the current date the same way, and if that also fails the exception
    // propagates.
    LocalDate.parse(tanggal.trim().take(10))
        .atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
} catch (e: Exception) {
    LocalDate.parse(
        DateTimeUtils.getCurrentDateTimeString().take(10)
    ).atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
}

/** Tanggal dari date picker → sertakan jam saat ini; tanggal tak sah diganti waktu sekarang. */
fun lengkapiTanggal(picked: String): String {
    val sekarang = DateTimeUtils.getCurrentDateTimeString()
    val tgl = picked.trim().take(10)
    // Only the shape is checked: ten characters with dashes at positions 4 and 7, while the digits
    // themselves are not checked. When it matches, everything after the first ten characters of
    // the current date-time string is appended; otherwise the whole current date-time string is
    // returned.
    return if (tgl.length == 10 && tgl[4] == '-' && tgl[7] == '-') {
        tgl + sekarang.substring(10)
    } else sekarang
}

/**
 * After rounding with AturanSetorPajak.bulat, whole values print without a fraction: 1500.0 gives
 * "1500" and 1500.5 gives "1500.5".
 */
fun plainNumber(v: Double): String {
    val b = AturanSetorPajak.bulat(v)
    return if (b == kotlin.math.floor(b)) b.toLong().toString() else b.toString()
}

/**
 * Builds Indonesian Rupiah text with dots for thousands and a comma for cents. If bulat yields
 * 1234567.5, utuh is 1234567 and desimal is 50. Reversing gives "7654321", chunking gives
 * "765.432.1", and reversing back gives "1.234.567", so the result is "Rp 1.234.567,50". -2500
 * gives "Rp -2.500", with no cents shown when they are zero.
 */
private fun uang(v: Double): String {
    val b = AturanSetorPajak.bulat(v)
    val negatif = b < 0
    val mutlak = kotlin.math.abs(b)
    val utuh = kotlin.math.floor(mutlak).toLong()
    val desimal = kotlin.math.round((mutlak - utuh) * 100).toInt()
    val rb = utuh.toString().reversed().chunked(3).joinToString(".").reversed()
    val teks = if (desimal == 0) rb else "$rb," + desimal.toString().padStart(2, '0')
    return "Rp " + (if (negatif) "-" else "") + teks
}

/** Penampung state layar setor pajak. */
private class Isi(
    val periode: MutableState<PeriodeSetor>,
    val pkp: MutableState<Boolean>,
    val finalUmkm: MutableState<Boolean>,
    val pembebasanOp: MutableState<Boolean>,
    val profilSiap: MutableState<Boolean>,
    val baris: MutableState<List<BarisKewajibanLayar>>,
    val setoran: MutableState<List<SetoranPajak>>,
    val memuat: MutableState<Boolean>,
    val muatUlang: MutableIntState,
    val pesan: MutableState<String?>,
    val tingkatPesan: MutableState<ToastLevel>,
    val daftarKasBank: MutableState<List<String>>,
    val form: MutableState<FormSetor?>,
    val cariAkunTerbuka: MutableState<Boolean>,
)

/**
 * These extension properties let code holding an Isi read and assign screen state as plain fields.
 * Each one goes straight to the underlying state object, so every assignment is seen by
 * composables reading that state.
 */
private var Isi.periodeLayar: PeriodeSetor
    get() = periode.value
    set(v) { periode.value = v }
private var Isi.akanPkp: Boolean
    get() = pkp.value
    set(v) { pkp.value = v }
private var Isi.akanFinalUmkm: Boolean
    get() = finalUmkm.value
    set(v) { finalUmkm.value = v }
private var Isi.akanPembebasanOp: Boolean
    get() = pembebasanOp.value
    set(v) { pembebasanOp.value = v }
private var Isi.profilTersedia: Boolean
    get() = profilSiap.value
    set(v) { profilSiap.value = v }
private var Isi.barisTampil: List<BarisKewajibanLayar>
    get() = baris.value
    set(v) { baris.value = v }
private var Isi.riwayatSetor: List<SetoranPajak>
    get() = setoran.value
    set(v) { setoran.value = v }
private var Isi.memuatData: Boolean
    get() = memuat.value
    set(v) { memuat.value = v }
private var Isi.muatUlangKe: Int
    get() = muatUlang.intValue
    set(v) { muatUlang.intValue = v }
/**
 * The getter turns a null message into an empty string, while the setter stores the text as given.
 */
private var Isi.pesanToast: String
    get() = pesan.value.orEmpty()
    set(v) { pesan.value = v }
private var Isi.tingkatPesanToast: ToastLevel
    get() = tingkatPesan.value
    set(v) { tingkatPesan.value = v }
private var Isi.daftarKasBankTersedia: List<String>
    get() = daftarKasBank.value
    set(v) { daftarKasBank.value = v }
private var Isi.formSetor: FormSetor?
    get() = form.value
    set(v) { form.value = v }
private var Isi.cariAkunTerbuka2: Boolean
    get() = cariAkunTerbuka.value
    set(v) { cariAkunTerbuka.value = v }

/**
 * The toast effect is keyed on the text only. Assigning the same text that is already pending does
 * not show it a second time.
 */
private fun kabari(i: Isi, teks: String, tingkat: ToastLevel = ToastLevel.Success) {
    i.pesanToast = teks
    i.tingkatPesanToast = tingkat
}

/**
 * The checks run in order (amount, tax account, cash/bank, date window) and stop at the first
 * failure with a Danger toast. In that case the form stays open so the user can correct it.
 */
private fun simpan(
    scope: CoroutineScope,
    i: Isi,
    sessionManager: SessionManager,
    switcher: RepositorySwitcher,
    saldoAkunRepo: SaldoAkunRepository
) {
    val f = i.formSetor ?: return
    // Input is read in Indonesian notation: "1.500.000,50" loses its dots to become "1500000,50",
    // the comma becomes a dot, and the result is 1500000.5. Text that still cannot be parsed
    // counts as 0 and is rejected below.
    val jumlah = f.jumlah.replace(".", "").replace(",", ".").toDoubleOrNull() ?: 0.0
    // Amounts of 0.01 or less, including negatives, are refused.
    if (jumlah <= 0.01) {
        kabari(i, "Jumlah setoran harus lebih dari 0.", ToastLevel.Danger); return
    }
    if (f.akunKode.isBlank()) {
        kabari(i, "Akun pajak belum dipilih.", ToastLevel.Danger); return
    }
    if (f.kasBank.isBlank()) {
        kabari(i, "Kas/Bank sumber setoran belum dipilih.", ToastLevel.Danger); return
    }
    // The window is checked against the period currently selected on screen, not the period the
    // form was opened for.
    if (!dalamJendelaSetoran(f.tanggal, i.periodeLayar)) {
        kabari(
            i,
            "Tanggal setor ${f.tanggal.take(10)} di luar jendela masa ${i.periodeLayar.kunci}" +
                " (${i.periodeLayar.awalBulan} s/d ${i.periodeLayar.berikutnya().akhirBulan}).",
            ToastLevel.Danger
        ); return
    }
    // The form is cleared before the save starts, so the sheet closes at once. f keeps the entered
    // values for the coroutine, and on failure only a toast remains.
    i.formSetor = null
    // Cancellation is rethrown so that leaving the screen ends the save without a failure toast.
    // Any other exception shows its message, or the class name when the message is null.
    scope.launch {
        try {
            // Satu jurnal setoran; tanggal dipilih dilengkapi jam saat simpan.
            simpanSetor(f, jumlah, switcher, saldoAkunRepo, sessionManager, i.periode, i.muatUlang, i.tingkatPesan, i.pesan)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            kabari(i, "Gagal mencatat setoran: " + (e.message ?: e::class.simpleName), ToastLevel.Danger)
        }
    }
}

/** Pilihan bulan dari nama bulan → ganti bulan pada masa terpilih. */
private fun pilihBulan(i: Isi, nama: String) {
    // Matches the month name exactly against the names of months 1 through 12. An unknown name
    // leaves the period unchanged.
    val bulan = (1..12).firstOrNull { AturanSetorPajak.namaBulan(it) == nama }
    if (bulan != null) {
        i.periodeLayar = i.periodeLayar.copy(bulan = bulan)
    }
}

/** Isian tahun → ganti tahun pada masa terpilih bila berupa angka. */
private fun pilihTahun(i: Isi, t: String) {
    // A year text that is not an integer is ignored and the period keeps its year.
    t.toIntOrNull()?.let {
        i.periodeLayar = i.periodeLayar.copy(tahun = it)
    }
}

// Form fields of the setor pajak card: the masa pajak dropdowns and, for
// non-PKP, the PPh Final UMKM and pembebasan OP toggles.
@Composable
private fun ColumnScope.SetorPajakFields(
    focusManager: FocusManager,
    periode: MutableState<PeriodeSetor>,
    pkp: MutableState<Boolean>,
    finalUmkm: MutableState<Boolean>,
    pembebasanOp: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The month dropdown shows and accepts month names, so a selection has to be turned
            // back into a month number when it is written to periode.
            CustomExposedDropdown(
                value = AturanSetorPajak.namaBulan(periodeOf(periode).bulan),
                label = "Bulan masa pajak",
                options = (1..12).map { AturanSetorPajak.namaBulan(it) },
                onValueChange = { updateBulan(periode, it) },
                modifier = Modifier.fillMaxWidth(0.45f),
                onNext = { focusManager.moveFocus(FocusDirection.Next) }
            )
            // The year options come from tahunMasa, so only the current year and the five before
            // it can be chosen.
            CustomExposedDropdown(
                value = periodeOf(periode).tahun.toString(),
                label = "Tahun",
                options = tahunMasa(),
                onValueChange = { updateTahun(periode, it) },
                modifier = Modifier.fillMaxWidth(0.35f),
                onNext = { focusManager.moveFocus(FocusDirection.Next) }
            )
        }
        Text(
            "Masa ${periodeOf(periode).label} · jatuh tempo setor mengikuti masa pajaknya " +
                "(PPh 23/21 tgl 10, PPh Final tgl 15, PPN akhir bulan berikutnya).",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // The PPh Final toggles appear only for non-PKP. Hiding them does not reset finalUmkm or
        // pembebasanOp, which stay as last set.
        if (!pkpOf(pkp)) {
            WinUiToggleSwitch(
                checked = finalUmkmOf(finalUmkm),
                onCheckedChange = { updateFinalUmkm(finalUmkm, it) },
                label = "Sertakan PPh Final UMKM 0,5% (non-PKP)"
            )
            if (finalUmkmOf(finalUmkm)) {
                // The individual-taxpayer exemption toggle is offered only while PPh Final UMKM is
                // on.
                WinUiToggleSwitch(
                    checked = pembebasanOpOf(pembebasanOp),
                    onCheckedChange = { updatePembebasanOp(pembebasanOp, it) },
                    label = "OP: pakai pembebasan Rp 500 juta/tahun"
                )
            }
        }
    }
}

// Card content listing the tax deposits recorded for the selected period.
@Composable
private fun ColumnScope.SetoranColumn(periodeState: MutableState<PeriodeSetor>, setoranState: MutableState<List<SetoranPajak>>) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
        Text("Setoran tercatat pada masa ${periodeState.value.kunci}", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        // Deposits are sorted by their tanggal text in ascending order. The NTPN part is added
        // only when an NTPN was entered.
        setoranState.value.sortedBy { it.tanggal }.forEach { setoran ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("${setoran.tanggal} · ${setoran.jenis.label}" + if (setoran.ntpn.isBlank()) "" else " · NTPN ${setoran.ntpn}", style = MaterialTheme.typography.bodySmall)
                Text(uang(setoran.jumlah), fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
            }
        }
        Text("No. jurnal tercatat di Jurnal Umum/Buku Besar dengan keterangan \"Setor Pajak … ${periodeState.value.kunci}\".", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Reads the level when the toast is composed, so a toast takes the level that is current at that
 * moment.
 */
@Composable
private fun SetoranSnackbar(tingkatPesanState: MutableState<ToastLevel>, data: SnackbarData) {
    CustomToastSnackbar(data, tingkatPesanState.value)
}

// Each of these replaces a single field of the deposit form with the edited text.
private fun updateJumlah(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(jumlah = nilai)
}

private fun updateJenis(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    // JenisPajak.valueOf throws IllegalArgumentException for text that is not an exact constant
    // name.
    formState.value = f.copy(jenis = JenisPajak.valueOf(nilai))
}

private fun updateIdRekeningBank(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(kasBank = nilai)
}

private fun updateIdCoaDebetPph(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(akunKode = nilai)
}

private fun updateCatatan(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(catatan = nilai)
}

// Body of the tax-deposit sheet: date, amount, tax account, cash/bank source, NTPN and notes
// fields, and the save and cancel buttons. Shows nothing while no form is open.
@Composable
private fun ColumnScope.SetorPajakSheetContent(
    form: MutableState<FormSetor?>,
    focusManager: FocusManager,
    fJumlah: FocusRequester,
    fNtpn: FocusRequester,
    periode: MutableState<PeriodeSetor>,
    cariAkunTerbuka: MutableState<Boolean>,
    daftarKasBank: MutableState<List<String>>,
    scope: CoroutineScope,
    saldoAkunRepo: SaldoAkunRepository,
    sessionManager: SessionManager,
    switcher: RepositorySwitcher,
    pesan: MutableState<String?>,
    tingkatPesan: MutableState<ToastLevel>,
    muatUlang: MutableIntState,
) {
    // Draws nothing when the form is null, which can happen while the sheet is still closing after
    // form was cleared.
    val s = form.value ?: return
    Column(
        modifier = Modifier.padding(CommonUiDimens.spacingLg),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Setor ${s.jenis.label} · masa ${periode.value.label}",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // A preview of the journal: debit the chosen tax account and credit cash/bank. "?" and
        // "(akun pajak)" stand in until an account is picked.
        Text(
            "Jurnal: D ${s.akunKode.ifBlank { "?" }} ${s.akunNama.ifBlank { "(akun pajak)" }} / K Kas-Bank — jalankan Proses Jurnal setelah ini.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Every field writes a copy of s, the form value read in this composition, with just that
        // field replaced.
        CustomDateInput(
            value = s.tanggal,
            onValueChange = { form.value = s.copy(tanggal = it) },
            label = "Tanggal setor",
        )
        WinUiTextBox(
            value = s.jumlah,
            onValueChange = { form.value = s.copy(jumlah = it) },
            label = "Jumlah setor",
            numeric = true,
            focusRequester = fJumlah,
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Akun pajak: " + if (s.akunKode.isBlank()) "belum dipilih" else "${s.akunKode} · ${s.akunNama.ifBlank { "(tanpa nama)" }}",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth(0.8f),
            )
            // Opens the account picker sheet. The code and name the user picks are written back
            // into this form.
            ErpOutlinedButton(text = "Pilih", onClick = { cariAkunTerbuka.value = true }, compact = true)
        }
        // The options are the cash/bank accounts found in the CoA at start. The list is empty if
        // the start-up load has not finished or nothing matched.
        val kasBankOptions = daftarKasBank.value
        CustomExposedDropdown(
            value = s.kasBank,
            label = "Kas/Bank sumber setoran",
            options = kasBankOptions,
            onValueChange = { form.value = s.copy(kasBank = it) },
            onNext = { focusManager.moveFocus(FocusDirection.Next) },
        )
        WinUiTextBox(
            value = s.ntpn,
            onValueChange = { form.value = s.copy(ntpn = it) },
            label = "NTPN / nomor bukti setor (opsional)",
            focusRequester = fNtpn,
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
            modifier = Modifier.fillMaxWidth(),
        )
        WinUiTextBox(
            value = s.catatan,
            onValueChange = { form.value = s.copy(catatan = it) },
            label = "Catatan (opsional)",
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.Top,
        ) {
            // All state holders are passed so the save path can validate against the selected
            // period, show toasts and touch the reload counter.
            ErpButton(
                "Simpan setoran",
                onClick = { simpanSetoran(scope, form, pesan, tingkatPesan, periode, saldoAkunRepo, sessionManager, switcher, muatUlang) },
            )
            ErpOutlinedButton(
                "Batal",
                onClick = { form.value = null },
            )
        }
    }
}

// Account picker sheet of the tax deposit screen and the helpers that update the deposit form
// when an account is chosen.
// Declared with the rest of the screen:
//   private fun uang(v: Double): String
@Composable
private fun ColumnScope.CariAkunSheet(cariAkunTerbuka: MutableState<Boolean>, form: MutableState<FormSetor?>) {
    // Both dismissal and a pick close the picker. A pick copies the account code and name into the
    // form, and if the form has been closed meanwhile, null is written and it stays closed.
    CariAkun({ cariAkunTerbuka.setCariAkunTerbuka(false) }, { kode, nama ->
        cariAkunTerbuka.setCariAkunTerbuka(false)
        val f = form.readForm()
        form.writeForm(f?.copy(akunKode = kode, akunNama = nama))
    })
}

/**
 * Thin accessors that read or write the state's value directly.
 */
private fun MutableState<FormSetor?>.readForm(): FormSetor? = this.value

private fun MutableState<FormSetor?>.writeForm(value: FormSetor?) {
    this.value = value
}

private fun MutableState<Boolean>.setCariAkunTerbuka(value: Boolean) {
    this.value = value
}

// Text shown for one deposit in the obligation card: its amount formatted as money.
private fun jumlahSetoran(setoran: SetoranPajak): CharSequence = uang(setoran.jumlah)

/**
 * Card for one obligation row. It shows the status pill, the owed, paid and remaining amounts, the
 * deadlines, the default tax account, any note and the deposits already made. Its button calls
 * onSetor for every status. The label is "Catat setoran" only when the row is LUNAS and the
 * obligation is 0.01 or less; otherwise it is "Setor".
 */
@Composable
    private fun KartuKewajiban(
        baris: BarisKewajibanLayar,
        setoranMasa: List<SetoranPajak>,
        onSetor: () -> Unit,
    ) {
        val k = baris.kewajiban
        WinUiCard {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(k.jenis.label, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    LencanaStatus(status = k.status)
                }
                Text(
                    "Kewajiban ${uang(k.kewajiban)} · disetor ${uang(k.disetor)} · sisa ${uang(k.sisa)}",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "Setor paling lambat ${k.jatuhTempoSetor} · lapor ${k.jatuhTempoLapor}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A blank account name is treated as the default tax account missing from the CoA,
                // so a hint to pick another account is appended.
                val infoAkun = buildString {
                    append("Akun: ${baris.akunPajakDefault}")
                    if (baris.namaAkunPajak.isNotBlank()) append(" · ${baris.namaAkunPajak}")
                    else append(" (tidak ada di CoA — pilih akun lain saat menyetor)")
                }
                // The text colour follows akunAda, which is checked separately from whether the
                // name is blank.
                Text(
                    infoAkun,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (baris.akunAda) MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.error,
                )
                if (k.catatan.isNotBlank()) {
                    Text(
                        k.catatan,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The deposits passed in are already limited to this jenis and are listed in their
                // given order.
                if (setoranMasa.isNotEmpty()) {
                    Text(
                        "Setoran tercatat: ${setoranMasa.joinToString(", ") { "${uang(it.jumlah)} (tgl ${it.tanggal})" }}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                ErpButton(
                    text = if (k.status == StatusSetor.LUNAS && k.kewajiban <= 0.01) "Catat setoran" else "Setor",
                    modifier = Modifier.padding(top = CommonUiDimens.spacingXs),
                    onClick = onSetor,
                )
            }
        }
    }
