/*
 * Settings screen that loads the store profile, appearance, cashier devices, cashier options and
 * PPOB account values into local Compose state when the screen enters composition. The user edits
 * that state in cards, and nothing is stored until Simpan runs `simpan`. The exception is the
 * render path, which is written as soon as it is picked. `simpan` writes session-level values
 * through `SessionManager` and the "1"/"0" flags and PPOB markups through `AppSettingService`,
 * then logs the action and shows a snackbar. System printer names and location lists are loaded in
 * background effects and only feed suggestions and dropdown options.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomSuggestAppendDropdown
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.hardware.DesktopPrinterManager
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.AksiLog
import snr.sollero.global.render.JalurRender
import snr.sollero.global.render.bacaJalurRender
import snr.sollero.global.render.tulisJalurRender

/** Pilihan tema: label tampilan → nilai tersimpan ([SessionManager.themeOption]). */
private val PILIHAN_TEMA = listOf("Ikuti sistem" to "system", "Terang" to "light", "Gelap" to "dark")

/** Pilihan gaya: label tampilan → nilai tersimpan ([SessionManager.styleVariant]). */
private val PILIHAN_GAYA = listOf("Clean" to "clean", "Material" to "material", "Glass" to "glass", "iOS" to "ios")

/**
 * Paper width values are kept as plain strings. The dropdown adds " mm" for display, and `lebar`
 * strips it again.
 */
private val PILIHAN_LEBAR = listOf("58", "80")

/** Tambahan harga jual PPOB per jenis: label isian → kunci setelan (dibaca MobilePulsaService). */
private val UPSELL_PPOB = listOf(
    "Pulsa" to AppSettingKeys.PULSA_UPSELL, "Paket Data" to AppSettingKeys.DATA_UPSELL, "PLN" to AppSettingKeys.PLN_UPSELL,
    "PGN" to AppSettingKeys.PGN_UPSELL, "Game" to AppSettingKeys.GAME_UPSELL, "E-Toll" to AppSettingKeys.ETOLL_UPSELL,
    "Voucher" to AppSettingKeys.VOUCHER_UPSELL, "Pascabayar" to AppSettingKeys.POSTPAID_UPSELL,
    "e-Meterai" to AppSettingKeys.EMETERAI_UPSELL, "Lainnya (%)" to AppSettingKeys.OTHER_UPSELL,
)

/**
 * Pengaturan aplikasi: profil toko (nama di bilah menu dan kepala nota), tampilan (tema, gaya),
 * alat kasir (printer struk/faktur/dapur, lebar kertas, laci uang, pole display), kasir (lokasi
 * terminal, isian penjualan) dan akun serta tambahan harga PPOB. Disimpan lewat [SessionManager]
 * dan [AppSettingService] ke setelan tenant, sehingga bertahan sampai program dibuka lagi.
 */
class SettingScreen : Screen {

    // Voyager entry point: the screen's back action pops the navigator. The body is drawn over the
    // gradient background.
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            ContentWithBack { navigator.pop() }
        }
    }

    // The body is split out with an explicit back callback, so it can be shown without a
    // navigator, given its own back action.
    @Composable
    fun ContentWithBack(onBack: () -> Unit) {
        val sm = SessionManager.getInstance()
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        var toastLevel by remember { mutableStateOf(ToastLevel.Success) }

        // Each `remember` reads its initial value only once per entry into composition. Later
        // changes made elsewhere are not seen until the screen is composed again.
        val namaToko = remember { mutableStateOf(sm.storeName) }
        val alamat = remember { mutableStateOf(sm.storeAddress) }
        val telepon = remember { mutableStateOf(sm.storePhone) }
        val npwp = remember { mutableStateOf(sm.storeNpwp) }
        var tema by remember { mutableStateOf(sm.themeOption) }
        var gaya by remember { mutableStateOf(sm.styleVariant) }
        val printerStruk = remember { mutableStateOf(TextFieldValue(sm.printerName)) }
        val printerFaktur = remember { mutableStateOf(TextFieldValue(sm.fakturPrinterName)) }
        val printerDapur = remember { mutableStateOf(TextFieldValue(sm.kitchenPrinterName)) }
        var lebar by remember { mutableStateOf(sm.printerWidth) }
        var escPos by remember { mutableStateOf(sm.printerSupportRaw) }
        var laci by remember { mutableStateOf(sm.supportCashDrawer) }
        var laciTanpaCetak by remember { mutableStateOf(sm.cashDrawerOpenWithoutPrint) }
        var pole by remember { mutableStateOf(sm.supportPoleDisplay) }
        val portPole = remember { mutableStateOf(sm.poleDisplayComPort) }
        // Kasir dan PPOB: kunci yang dibaca PenjualanViewModel (bawaan AutoQty/AutoDisc hidup) dan MobilePulsaService.
        val setelan = remember { AppSettingService() }
        // `lokasi` holds the location code itself, not the label shown in the dropdown.
        var lokasi by remember { mutableStateOf(sm.lokasi) }
        val daftarLokasi = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
        val switcher = LocalRepositorySwitcher.current
        // A missing key counts as on for AUTO_QTY and AUTO_DISC, because of the "1" fallback, but
        // as off for MANUAL_PRICE and FLEXIBLE_PRICE. There, null is compared to "1" and gives
        // false.
        var autoQty by remember { mutableStateOf((setelan.getItem(AppSettingKeys.AUTO_QTY) ?: "1") == "1") }
        var autoDisc by remember { mutableStateOf((setelan.getItem(AppSettingKeys.AUTO_DISC) ?: "1") == "1") }
        var hargaManual by remember { mutableStateOf(setelan.getItem(AppSettingKeys.MANUAL_PRICE) == "1") }
        var hargaFleksibel by remember { mutableStateOf(setelan.getItem(AppSettingKeys.FLEXIBLE_PRICE) == "1") }
        val iakPhone = remember { mutableStateOf(sm.iakPhone.orEmpty()) }
        val iakApiKey = remember { mutableStateOf(sm.iakApiKey.orEmpty()) }
        // One text state per markup key, pre-filled from the stored number. For example, a stored
        // "1500.0" parses to 1500.0 and is shown through `formatInputNumber`. A missing or
        // non-numeric value shows as an empty field.
        val upsell = remember {
            UPSELL_PPOB.associate { (_, kunci) -> kunci to mutableStateOf(setelan.getItem(kunci)?.toDoubleOrNull()?.let { formatInputNumber(it) }.orEmpty()) }
        }

        // Printer yang dikenal sistem (javax.print; di Linux antrean CUPS) sebagai saran isian.
        val printerTersedia = remember { mutableStateOf<List<String>>(emptyList()) }
        // The printer lookup runs on IO. The list only changes the card subtitle and the
        // suggestions, and an empty list still lets names be typed.
        LaunchedEffect(Unit) {
            withContext(Dispatchers.IO) { loadAvailablePrinters(DesktopPrinterManager(), printerTersedia) }
        }
        // Any failure while reading locations leaves the list empty. The dropdown then shows the
        // raw stored code and offers no options.
        LaunchedEffect(Unit) { daftarLokasi.value = runCatching { switcher.lokasiRepository.getLokasiList() }.getOrDefault(emptyList()) }

        val simpan: () -> Unit = {
            sm.storeName = namaToko.value.trim()
            sm.storeAddress = alamat.value.trim()
            sm.storePhone = telepon.value.trim()
            sm.storeNpwp = npwp.value.trim()
            sm.themeOption = tema
            sm.styleVariant = gaya
            sm.printerName = printerStruk.value.text.trim()
            sm.fakturPrinterName = printerFaktur.value.text.trim()
            sm.kitchenPrinterName = printerDapur.value.text.trim()
            sm.printerWidth = lebar
            sm.printerSupportRaw = escPos
            sm.supportCashDrawer = laci
            sm.cashDrawerOpenWithoutPrint = laciTanpaCetak
            sm.supportPoleDisplay = pole
            sm.poleDisplayComPort = portPole.value.trim()
            sm.lokasi = lokasi
            setelan.setItem(AppSettingKeys.AUTO_QTY, if (autoQty) "1" else "0")
            setelan.setItem(AppSettingKeys.AUTO_DISC, if (autoDisc) "1" else "0")
            setelan.setItem(AppSettingKeys.MANUAL_PRICE, if (hargaManual) "1" else "0")
            setelan.setItem(AppSettingKeys.FLEXIBLE_PRICE, if (hargaFleksibel) "1" else "0")
            sm.iakPhone = iakPhone.value.trim()
            sm.iakApiKey = iakApiKey.value.trim()
            // Angka gaya Indonesia ("1.500") disimpan sebagai angka biasa yang dibaca toDoubleOrNull.
            upsell.forEach { (kunci, nilai) -> setelan.setItem(kunci, nilai.value.takeIf { it.isNotBlank() }?.let { toDoubleLocale(it).toString() }) }
            AksiLog.catat("simpan_setting", "Setting")
            toastLevel = ToastLevel.Success
            scope.launch { snackbarHostState.showSnackbar("Pengaturan disimpan.") }
        }

        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                CommonTopAppBar(
                    title = "Pengaturan",
                    subtitle = "Profil toko, tampilan dan alat kasir",
                    onBack = onBack,
                ) {
                    // Save is the only action in the top bar. Leaving through back without
                    // pressing it drops every edit made on this screen, except the render path.
                    CustomButton("Simpan", onClick = simpan, icon = Icons.Default.Save, fillMaxWidth = false)
                }
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                ) {
                    // Store profile fields map one to one onto `SessionManager` store values in
                    // `simpan`.
                    Kartu("Profil Toko", "Nama toko tampil di bilah menu dan kepala nota.") {
                        Isian(namaToko, "Nama Toko")
                        Isian(alamat, "Alamat")
                        Isian(telepon, "Telepon")
                        Isian(npwp, "NPWP")
                    }
                    Kartu("Tampilan", "Tema dan gaya berlaku saat program dibuka lagi.") {
                        // The stored theme value is turned back into its label for display. An
                        // unknown stored value is shown as is, and `first` on selection cannot
                        // miss, because the options are exactly those labels.
                        CustomExposedDropdown(
                            value = PILIHAN_TEMA.firstOrNull { it.second == tema }?.first ?: tema,
                            label = "Tema",
                            options = PILIHAN_TEMA.map { it.first },
                            onValueChange = { label -> tema = PILIHAN_TEMA.first { it.first == label }.second },
                            contentDescription = "Tema",
                        )
                        // The style is compared in lowercase, so a stored "Glass" still selects
                        // the "Glass" entry, while the value written back is always the lowercase
                        // form.
                        CustomExposedDropdown(
                            value = PILIHAN_GAYA.firstOrNull { it.second == gaya.lowercase() }?.first ?: gaya,
                            label = "Gaya",
                            options = PILIHAN_GAYA.map { it.first },
                            onValueChange = { label -> gaya = PILIHAN_GAYA.first { it.first == label }.second },
                            contentDescription = "Gaya",
                        )
                        // The render path bypasses Simpan. Picking an entry writes it straight
                        // away, and the shown choice only changes when `tulisJalurRender` returns
                        // true. If it returns false, the dropdown keeps the old entry.
                        var jalur by remember { mutableStateOf(JalurRender.dariNilai(bacaJalurRender())) }
                        CustomExposedDropdown(
                            value = jalur.label,
                            label = "Jalur Render",
                            options = JalurRender.entries.map { it.label },
                            onValueChange = { label ->
                                val baru = JalurRender.entries.first { it.label == label }
                                if (tulisJalurRender(baru.nilai)) jalur = baru
                            },
                            contentDescription = "Jalur render",
                        )
                    }
                    // The subtitle doubles as feedback on printer discovery: it lists the names
                    // found, or says none were found.
                    Kartu(
                        "Alat Kasir",
                        if (printerTersedia.value.isEmpty()) "Tidak ada printer yang dikenal sistem; nama printer boleh diketik."
                        else "Printer sistem: ${printerTersedia.value.joinToString(", ")}",
                    ) {
                        IsianPrinter(printerStruk, "Printer Struk", printerTersedia.value)
                        IsianPrinter(printerFaktur, "Printer Faktur", printerTersedia.value)
                        IsianPrinter(printerDapur, "Printer Dapur", printerTersedia.value)
                        // Traced: choosing "80 mm" sets `lebar` to "80", and the field then shows
                        // "80 mm" again.
                        CustomExposedDropdown(
                            value = "$lebar mm",
                            label = "Lebar Kertas Struk",
                            options = PILIHAN_LEBAR.map { "$it mm" },
                            onValueChange = { lebar = it.removeSuffix(" mm") },
                            contentDescription = "Lebar kertas struk",
                        )
                        CommonCompactSwitch(escPos, { escPos = it }, "Printer struk menerima perintah ESC/POS (RAW)")
                        CommonCompactSwitch(laci, { laci = it }, "Laci uang terpasang di printer struk")
                        CommonCompactSwitch(laciTanpaCetak, { laciTanpaCetak = it }, "Buka laci saat bayar tunai walau nota tidak dicetak")
                        CommonCompactSwitch(pole, { pole = it }, "Pole display (layar pelanggan)")
                        // The port field only shows while the pole display is on, but `simpan`
                        // writes `portPole` whether or not it is visible.
                        if (pole) Isian(portPole, "Port Pole Display", "mis. COM3 atau /dev/ttyUSB0")
                    }
                    Kartu("Kasir", "Lokasi terminal ini untuk jual, beli, retur, transfer dan produksi; berlaku di jendela yang dibuka sesudah disimpan.") {
                        // A label is the code, plus " - " and the name when the name is not blank.
                        // If two locations give the same label, the first one in the list is
                        // selected.
                        fun label(l: LokasiModel) = listOfNotNull(l.kode, l.nama?.takeIf { it.isNotBlank() }).joinToString(" - ")
                        CustomExposedDropdown(
                            value = daftarLokasi.value.firstOrNull { it.kode == lokasi }?.let(::label) ?: lokasi,
                            label = "Lokasi",
                            options = daftarLokasi.value.map(::label),
                            onValueChange = { pilih -> lokasi = daftarLokasi.value.first { label(it) == pilih }.kode },
                            contentDescription = "Lokasi",
                        )
                        CommonCompactSwitch(autoQty, { autoQty = it }, "Qty otomatis: scan langsung menambah 1 ke keranjang")
                        CommonCompactSwitch(autoDisc, { autoDisc = it }, "Diskon otomatis (tanpa isian diskon per baris)")
                        CommonCompactSwitch(hargaManual, { hargaManual = it }, "Harga manual: harga baris boleh diketik")
                        CommonCompactSwitch(hargaFleksibel, { hargaFleksibel = it }, "Harga fleksibel: harga baris dipilih dari daftar harga")
                    }
                    // The API key field is drawn as a password input. In `simpan`, its value is
                    // stored trimmed, like the account number.
                    Kartu("PPOB", "Akun penyedia PPOB (IAK) dan tambahan harga jual per jenis dalam rupiah; Lainnya dalam persen.") {
                        Isian(iakPhone, "Nomor Akun PPOB")
                        Isian(iakApiKey, "API Key PPOB", rahasia = true)
                        // `getValue` cannot fail here, because `upsell` was built from this same
                        // `UPSELL_PPOB` list.
                        UPSELL_PPOB.forEach { (label, kunci) -> Isian(upsell.getValue(kunci), "Tambahan $label") }
                    }
                }
            }
            // The snackbar content reads `toastLevel` when a message is drawn. `simpan` only ever
            // sets it to Success.
            SnackbarHost(
                snackbarHostState,
                Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd),
            ) { CustomToastSnackbar(it, toastLevel) }
        }
    }
}

/**
 * Settings card: bold title, muted explanation, then the given content in a column with small
 * spacing. The width is capped at 720dp.
 */
@Composable
private fun Kartu(judul: String, keterangan: String, isi: @Composable ColumnScope.() -> Unit) {
    CommonSurfaceCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), contentPadding = CommonUiDimens.spacingMd) {
        Text(judul, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        Text(keterangan, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.padding(top = CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), content = isi)
    }
}

/**
 * Single-line text field bound straight to a `MutableState<String>`. `rahasia` switches it to
 * password display.
 */
@Composable
private fun Isian(nilai: MutableState<String>, label: String, placeholder: String? = null, rahasia: Boolean = false) {
    CustomInput(
        value = nilai.value,
        onValueChange = { nilai.value = it },
        label = label,
        placeholder = placeholder,
        isPassword = rahasia,
        contentDescription = label,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Printer name field with system printer suggestions. It keeps a `TextFieldValue`, so selection is
 * held along with the text.
 */
@Composable
private fun IsianPrinter(nilai: MutableState<TextFieldValue>, label: String, printer: List<String>) {
    CustomSuggestAppendDropdown(
        items = printer,
        value = nilai.value,
        onValueChange = { nilai.value = it },
        label = label,
        modifier = Modifier.fillMaxWidth(),
    )
}
