package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.PriceCheck
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.data.StokAwalStatus
import snr.keikopos.data.TipeProdukKeys
import snr.keikopos.data.TipeProdukLabels
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CustomSuggestAppendDropdown
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.onEnterAksi
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel

// BarangFormSection lays out the item form fields (jenis, code, name, prices, stock, batch,
// pharmacy data and action buttons); the helpers below hold the bodies of its callbacks.

fun barangFormSectionHarga(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(harga = it.toDoubleOrNull()) }
/**
 * In edit mode the code field is already read-only and disabled. This check also drops any value
 * that still reaches the callback, so a saved code never changes through this path.
 */
fun barangFormSectionKode(isEdit: MutableState<Boolean>, barang: MutableState<BarangModel>, it: String) { if (!isEdit.value) barang.value = barang.value.copy(kode = it) }
fun barangFormSectionNama(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(nama = it) }
fun barangFormSectionHpp(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(hpp = it.toDoubleOrNull()) }
/**
 * Any text that does not parse, including an empty field, becomes 0.0. The changed flag is set on
 * every keystroke, even if the resulting number is the same as before.
 */
fun barangFormSectionStokAwal(stokAwal: MutableState<Double>, stokAwalDiubah: MutableState<Boolean>, it: String) { stokAwal.value = it.toDoubleOrNull() ?: 0.0; stokAwalDiubah.value = true }
fun barangFormSectionSatuan(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(satuan = it) }
/**
 * Builds the tooltip for the weight/freight button. A null value counts as 0. When both values are
 * 0 or less, the freight is treated as handled by a second party. Otherwise the cost per gram is
 * ongkos / berat; for example, ongkos 5000 and berat 250 give "Biaya Angkut/Gr Rp 20".
 */
fun tooltipBiayaPerSatuan(beratSatuan: Double?, ongkosAngkut: Double?): String {
    val berat = beratSatuan ?: 0.0
    val ongkos = ongkosAngkut ?: 0.0
    if (berat <= 0.0 && ongkos <= 0.0) return "Biaya Angkut via Pihak Kedua"
    if (ongkos <= 0.0) return "Berat/Satuan ${TextHelper.formatQty(berat)}gr • Ongkir Rp 0"
    if (berat <= 0.0) return "Berat/Satuan Rp 0/gr • Ongkir ${ongkos.toLong().toString()}"
    // This point is reached only when both values are above 0, so the division cannot be by zero.
    val biayaPerGram = ongkos / berat
    val biayaPerGramStr = TextHelper.formatQty(biayaPerGram)
    return "Biaya Angkut/Gr Rp $biayaPerGramStr"
}
fun barangFormSectionBeratSatuan(
    barang: MutableState<BarangModel>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>
) {
    // Fills the dialog's inputs from the current item before opening it, so the dialog starts from
    // saved values. A null weight gives an empty field.
    beratSatuanInput.value = barang.value.beratSatuan?.toString() ?: ""
    ongkosAngkutInput.value = barang.value.ongkosAngkut?.toLong().toString()
    showBeratSatuanDialog.value = true
}

suspend fun barangFormSectionSync(snackbarHostState: SnackbarHostState, barang: MutableState<BarangModel>) {
    // A blank code or "0" is treated as no item selected. The recalculation is skipped and the
    // user is asked to pick an item first.
    if (barang.value.kode.isBlank() || barang.value.kode == "0") {
        snackbarHostState.showSnackbar("Pilih barang dulu sebelum sync")
    } else {
        // Recalculates stock for this one code only. The snackbar then shows the returned stock
        // value.
        val stok = BarangStockRecalculator.syncStokFromLedgerOrAwal(barang.value.kode)
        snackbarHostState.showSnackbar("Stok $stok diperbarui")
    }
}
/**
 * Handles edits in the jenis search field. The id is looked up by exact, case-sensitive name. With
 * duplicate names, the first match wins. Text that matches no jenis sets jenis to null, and blank
 * text clears it.
 */
private fun barangFormSectionLambda230_0_0_0(
    jenisSearchValue: MutableState<TextFieldValue>,
    listJenis: MutableState<List<JenisModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    jenisSearchValue.value = value
    if (value.text.isNotBlank()) {
        val selectedName = jenisSearchValue.value.text
        val selectedJenis = listJenis.value.find { it.nama == selectedName }
        barang.value = barang.value.copy(jenis = selectedJenis?.id)
    } else {
        barang.value = barang.value.copy(jenis = null)
    }
}
/**
 * Trailing icons for the code field. On wide screens the CARI button opens the search dialog; on
 * narrow screens the same slot opens the scanner instead.
 */
@Composable
fun barangFormSectionLambda230_1_3(
    scope: CoroutineScope,
    getNum: suspend (() -> Unit),
    isWideScreen: State<Boolean>,
    showScanner: MutableState<Boolean>,
    showCariDialog: MutableState<Boolean>,
    isLoadingNum: MutableState<Boolean>,
    isEdit: MutableState<Boolean>,
    focusNama: FocusRequester
) {
    if (isWideScreen.value) {
        // getNum is launched and the dialog is opened straight away. The dialog does not wait for
        // getNum to finish.
        CustomButton(
            text = "CARI (F5)",
            onClick = {
                scope.launch { getNum() }
                showCariDialog.value = true
            },
            modifier = Modifier.fillMaxHeight(),
            icon = SearchIcon,
            tooltip = "Cari barang"
        )
    } else {
        IconButton(
            onClick = { showScanner.value = true },
            contentDescription = "Cari / Scan Barang"
        ) {
            Icon(SearchIcon, "Cari")
        }
    }
    // Enabled only when a hardware keyboard is present. Its own F5 handler only sees the key while
    // this button or a child holds focus.
    IconButton(
        onClick = { showCariDialog.value = true },
        enabled = AppViewportState.isHardwareKeyboardAvailable(),
        modifier = Modifier.onKeyEvent { event ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
                showCariDialog.value = true
                true
            } else {
                false
            }
        },
        contentDescription = "Cari barang dari daftar (F5)"
    ) {
        Icon(SearchIcon, "Cari dari daftar")
    }
    // Disabled while a number is loading, so requests don't overlap. Also disabled in edit mode,
    // so a saved item's code cannot be regenerated.
    IconButton(
        onClick = {
            scope.launch {
                getNum()
            }
        },
        enabled = !isLoadingNum.value && !isEdit.value,
        contentDescription = "Generate kode barang baru"
    ) {
        // Shows a spinner in place of the icon while the loading flag is set.
        if (isLoadingNum.value) {
            SmallLoadingIndicator()
        } else {
            Icon(Refresh, "Generate Kode")
        }
    }
    // Skips straight to the name field.
    IconButton(
        onClick = {
            focusNama.requestFocus()
        },
        contentDescription = "Buka input nama barang"
    ) {
        Icon(Add, "Input")
    }
}
/**
 * The menu's open state is local to this icon. Each item closes the menu before opening its
 * calculator dialog.
 */
@Composable
private fun barangFormSectionLambda230_4(
    showCalcHarga: MutableState<Boolean>,
    showCalcPPN: MutableState<Boolean>
) {
    var menuExpanded by remember { mutableStateOf(false) }
    Box {
        IconButton(
            onClick = { menuExpanded = true },
            contentDescription = "Kalkulator Harga"
        ) {
            Icon(Calculator, "Kalkulator Harga")
        }
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false }
        ) {
            DropdownMenuItem(
                text = { Text("Margin / Diskon") },
                onClick = { menuExpanded = false; showCalcHarga.value = true },
                leadingIcon = {
                    Icon(
                        Calculator,
                        null,
                        tint = MaterialTheme.colorScheme.primary
                    )
                },
                modifier = Modifier.tooltip("Hitung harga jual dari HPP + profit, atau harga setelah diskon")
            )
            HorizontalDivider()
            DropdownMenuItem(
                text = { Text("PPN") },
                onClick = { menuExpanded = false; showCalcPPN.value = true },
                leadingIcon = {
                    Icon(BiayaIcon, null, tint = MaterialTheme.colorScheme.error)
                },
                modifier = Modifier.tooltip("Hitung HPP dasar dari harga beli setelah dipotong PPN")
            )
        }
    }
}
@Composable
private fun barangFormSectionLambda230_5(
    showAdditionalPrices: MutableState<Boolean>,
    showAddTypeDialog: MutableState<Boolean>
) {
    // Toggles the per-customer-type price fields; the icon reflects the current state.
    IconButton(
        onClick = { showAdditionalPrices.value = !showAdditionalPrices.value },
        contentDescription = "Atur harga khusus per tipe customer"
    ) {
        Icon(
            if (showAdditionalPrices.value) ExpandIcon else Icons.Default.KeyboardArrowUp,
            "Harga Khusus"
        )
    }
    IconButton(
        onClick = { showAddTypeDialog.value = true },
        contentDescription = "Tambah tipe customer baru"
    ) {
        Icon(AddBox, "Tambah Tipe Customer")
    }
}
/**
 * Margin/discount field. It stays visible even when stok awal is locked, but is then shown
 * disabled. The value is shown truncated to a whole number; for example, 12.5 is displayed as
 * "12".
 */
@Composable
private fun barangFormSectionLambda230_6(
    stokAwalTerkunci: Boolean,
    focusDisc: FocusRequester,
    barang: MutableState<BarangModel>,
    focusSatuan: FocusRequester,
    focusStok: FocusRequester
) {
    // When unlocked, Next jumps to Satuan. The stok awal field lies between them in layout but is
    // not next in this chain.
    if (!stokAwalTerkunci) {
        CustomInput(
            value = barang.value.diskonPersen?.let { it.toLong().toString() } ?: "",
            onValueChange = {
                barang.value = barang.value.copy(diskonPersen = it.toDoubleOrNull())
            },
            label = "Margin/Diskon%",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusDisc),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(onNext = { focusSatuan.requestFocus() }),
            visualTransformation = ThousandSeparatorTransformation(),
            textAlign = TextAlign.End,
            supportingText = "Margin atau diskon barang aktif"
        )
    } else {
        CustomInput(
            value = barang.value.diskonPersen?.let { it.toLong().toString() } ?: "",
            onValueChange = {
                barang.value = barang.value.copy(diskonPersen = it.toDoubleOrNull())
            },
            label = "Margin/Diskon%",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusDisc),
            enabled = false,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(onNext = { focusStok.requestFocus() }),
            visualTransformation = ThousandSeparatorTransformation(),
            textAlign = TextAlign.End,
            supportingText = "Margin atau diskon barang aktif"
        )
    }
}
/**
 * Fields for per-customer-type prices, keyed by namaTipe. Nothing renders unless the section is
 * toggled open and at least one type exists.
 */
@Composable
private fun barangFormSectionLambda230_7(
    showAdditionalPrices: MutableState<Boolean>,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    focusHargaCustomerPertama: FocusRequester,
    additionalPrices: MutableState<Map<String, Double>>,
    isTrue: Boolean
) {
    if (showAdditionalPrices.value && customerTypes.value.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))
            customerTypes.value.forEachIndexed { index, type ->
                val price = additionalPrices.value[type.namaTipe] ?: 0.0
                // A type with no stored price shows 0. Unparseable input is stored as 0.0 rather
                // than removing the key. The map is copied and reassigned so the state receives a
                // new value.
                CustomInput(
                    value = price.let { it.toLong().toString() },
                    onValueChange = { newPrice ->
                        val current = additionalPrices.value.toMutableMap()
                        val priceDouble = newPrice.toDoubleOrNull() ?: 0.0
                        current[type.namaTipe] = priceDouble
                        additionalPrices.value = current
                    },
                    label = "Harga ${type.namaTipe}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .let { mod ->
                            if (index == 0) mod.focusRequester(focusHargaCustomerPertama) else mod
                        },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = if (index < customerTypes.value.lastIndex) ImeAction.Next else ImeAction.Done
                    ),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                    supportingText = type.deskripsi?.takeIf { it.isNotBlank() }
                        ?: "Harga khusus untuk tipe customer ${type.namaTipe}"
                )
                // A spacer goes between fields only, not after the last one. This matches the
                // ImeAction choice: Next for all fields but the last, Done for the last.
                if (index < customerTypes.value.lastIndex) {
                    Spacer(Modifier.height(4.dp))
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}
/**
 * Lokasi picker placeholder. Mobile always shows the generic prompt. Desktop shows a hint only
 * while nothing is chosen, and no placeholder once a location is set.
 */
@Composable
private fun barangFormSectionLambda230_13_4(
    gayaDesktop: Boolean,
    listLokasi: MutableState<List<LokasiModel>>,
    lokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>
) {
    val lokasiPlaceholder =
        when {
            !gayaDesktop -> "-- pilih lokasi --"
            lokasi.value.isEmpty() -> "Stok Awal — pilih lokasi"
            else -> null
        }
    CustomSuggestDropdown(
        value = lokasi.value,
        onValueChange = { lokasi.value = it },
        label = "Lokasi Stok Awal",
        items = listLokasi.value.map { it.nama },
        isExpanded = lokasiExpanded.value,
        onExpandedChange = { lokasiExpanded.value = it },
        modifier = if (gayaDesktop) {
            Modifier
                .widthIn(min = 220.dp)
                .fillMaxWidth()
                .tooltip("Pilih lokasi penyimpanan stok awal barang ini")
        } else {
            Modifier.fillMaxWidth().tooltip("Pilih lokasi penyimpanan stok awal barang ini")
        },
        placeholderText = lokasiPlaceholder
    )
}
/**
 * Product type dropdown. tipeLabels must have the same size and order as tipeOptions, because
 * labels are looked up by the option's index. A stored key that is not in the options is shown
 * raw.
 */
@Composable
private fun ExposedDropdownMenuBoxScope.barangFormSectionLambda230_20(
    tipeOptions: List<String>,
    tipeLabels: List<String>,
    barang: MutableState<BarangModel>,
    tipeExpanded: MutableState<Boolean>,
    currentTipeUsaha: String?
) {
    CustomInput(
        value = barang.value.tipeProduk?.let { key ->
            tipeLabels.getOrNull(tipeOptions.indexOf(key)) ?: key
        } ?: "",
        onValueChange = {},
        label = "Tipe Produk",
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth(),
        readOnly = true,
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(
                expanded = tipeExpanded.value
            )
        },
        supportingText = "Jenis produk sesuai tipe usaha aktif"
    )
    ExposedDropdownMenu(
        expanded = tipeExpanded.value,
        onDismissRequest = { tipeExpanded.value = false }
    ) {
        // Choosing the option whose key is "" stores null, not an empty string.
        tipeOptions.forEachIndexed { index, key ->
            DropdownMenuItem(
                text = { Text(tipeLabels[index]) },
                onClick = {
                    barang.value = barang.value.copy(
                        tipeProduk = if (key == "") null else key
                    )
                    tipeExpanded.value = false
                }
            )
        }
    }
}
/**
 * Pharmacy fields. Each edit writes both the local field state and the matching property on
 * barang, so the two stay in step; update both when adding a field.
 */
@Composable
private fun barangFormSectionLambda230_22(
    farmasiKategori: MutableState<String>,
    farmasiBentuk: MutableState<String>,
    farmasiIndikasi: MutableState<String>,
    farmasiKomposisi: MutableState<String>,
    farmasiDosis: MutableState<String>,
    farmasiAturanPakai: MutableState<String>,
    farmasiKemasan: MutableState<String>,
    farmasiNoRegBpom: MutableState<String>,
    farmasiHet: MutableState<String>,
    barang: MutableState<BarangModel>
) {
    Text(
        "Data Farmasi",
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary
    )
    CommonMiniDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiKategori.value,
        onValueChange = {
            farmasiKategori.value = it; barang.value =
            barang.value.copy(farmasiKategori = it)
        },
        label = "Kategori Obat",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiBentuk.value,
        onValueChange = {
            farmasiBentuk.value = it; barang.value = barang.value.copy(farmasiBentuk = it)
        },
        label = "Bentuk Sediaan",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiIndikasi.value,
        onValueChange = {
            farmasiIndikasi.value = it; barang.value =
            barang.value.copy(farmasiIndikasi = it)
        },
        label = "Indikasi",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiKomposisi.value,
        onValueChange = {
            farmasiKomposisi.value = it; barang.value =
            barang.value.copy(farmasiKomposisi = it)
        },
        label = "Komposisi",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiDosis.value,
        onValueChange = {
            farmasiDosis.value = it; barang.value = barang.value.copy(
            farmasiDosis = it
        )
        },
        label = "Dosis",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiAturanPakai.value,
        onValueChange = {
            farmasiAturanPakai.value = it; barang.value =
            barang.value.copy(farmasiAturanPakai = it)
        },
        label = "Aturan Pakai",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiKemasan.value,
        onValueChange = {
            farmasiKemasan.value = it; barang.value =
            barang.value.copy(farmasiKemasan = it)
        },
        label = "Kemasan",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiNoRegBpom.value,
        onValueChange = {
            farmasiNoRegBpom.value = it; barang.value =
            barang.value.copy(farmasiNoRegBpom = it)
        },
        label = "No. Reg BPOM",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiHet.value,
        onValueChange = {
            farmasiHet.value = it; barang.value = barang.value.copy(farmasiHet = it)
        },
        label = "HET (Harga Eceran Tertinggi)",
        modifier = Modifier.fillMaxWidth()
    )
}
/**
 * PPN and racikan switches. A null flag shows as off.
 */
@Composable
private fun barangFormSectionLambda230_23(
    isFnbBarangJadi: Boolean,
    barang: MutableState<BarangModel>,
    modifier: Modifier
) {
    Row(modifier = modifier) {
        CustomSwitch(
            checked = barang.value.isPpn ?: false,
            onCheckedChange = {
                barang.value = barang.value.copy(isPpn = it)
            },
            text = "PPN",
            modifier = Modifier
                .weight(1f)
                .tooltip("Barang ini dikenakan PPN (Pajak Pertambahan Nilai)")
        )
        // Turning racikan on or off also rewrites tipeProduk. For F&B finished goods it switches
        // between RACIKAN_FNB and BARANG_JADI; for everything else, between OBAT_RACIKAN and
        // OBAT_JADI.
        CustomSwitch(
            checked = barang.value.perluRacikan ?: false,
            onCheckedChange = {
                val checked = it
                barang.value = barang.value.copy(
                    perluRacikan = checked,
                    tipeProduk = when {
                        isFnbBarangJadi && checked -> TipeProdukKeys.RACIKAN_FNB
                        isFnbBarangJadi && !checked -> TipeProdukKeys.BARANG_JADI
                        checked -> TipeProdukKeys.OBAT_RACIKAN
                        else -> TipeProdukKeys.OBAT_JADI
                    }
                )
            },
            text = if (isFnbBarangJadi) "Racikan" else "Jenis Racikan",
            modifier = Modifier
                .weight(1f)
                .tooltip(
                    if (isFnbBarangJadi) "Produk ini memerlukan racikan/combo sebelum ditambahkan"
                    else "Obat ini perlu diracik sebelum diberikan ke pasien"
                )
        )
    }
}
/**
 * Handles edits in the supplier field. Unlike jenis, supplier names match case-insensitively.
 * Suppliers with a null name never match, and text with no match clears kodeSupplier.
 */
private fun barangFormSectionLambda230_24_1_0(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    supplierSearchValue.value = value; barang.value =
        barang.value.copy(kodeSupplier = listSupplier.value.find {
            it.nama?.equals(
                supplierSearchValue.value.text,
                ignoreCase = true
            ) == true
        }?.kode)
}
/**
 * Same as the wide-screen handler above, used for the stacked mobile layout. A change to the
 * matching rule must be made in both.
 */
private fun barangFormSectionLambda230_26_0(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    supplierSearchValue.value = value; barang.value =
        barang.value.copy(kodeSupplier = listSupplier.value.find {
            it.nama?.equals(
                supplierSearchValue.value.text,
                ignoreCase = true
            ) == true
        }?.kode)
}
/**
 * Extra buttons, shown in edit mode only. Wide screens put VARIAN/UNIT before MULTI-HARGA and
 * BARCODE. Narrow screens put them last, with shorter labels and a 10sp font. VARIAN appears only
 * for FASHION and UNIT only for COMPUTER.
 */
@Composable
private fun barangFormSectionLambda230_31(
    currentTipeUsaha: String?,
    showVarian: MutableState<Boolean>,
    showUnit: MutableState<Boolean>,
    showMultiPrice: MutableState<Boolean>,
    showBarcodeDialog: MutableState<Boolean>
) {
    // Reads the global wide-screen flag, not the isWideScreen state the form uses elsewhere.
    if (CommonUiDimens.isWideScreen) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                4.dp
            )
        ) {
            if (currentTipeUsaha == "FASHION") {
                CustomButton(
                    "VARIAN",
                    { showVarian.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Layers,
                    tertiary = MaterialTheme.colorScheme.primary,
                    tooltip = "Buka pengaturan varian barang"
                )
            }
            if (currentTipeUsaha == "COMPUTER") {
                CustomButton(
                    "UNIT",
                    { showUnit.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Devices,
                    tertiary = MaterialTheme.colorScheme.primary,
                    tooltip = "Buka pengaturan unit barang"
                )
            }
            CustomButton(
                "MULTI-HARGA",
                { showMultiPrice.value = true },
                Modifier.weight(1f),
                Icons.Default.PriceCheck,
                tertiary = MaterialTheme.colorScheme.primary,
                tooltip = "Atur harga per kuantitas (grosir)"
            )
            CustomButton(
                "BARCODE",
                { showBarcodeDialog.value = true },
                Modifier.weight(1f),
                Icons.Default.QrCode,
                tertiary = MaterialTheme.colorScheme.primary,
                tooltip = "Generate barcode untuk barang"
            )
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXxs
            )
        ) {
            CustomButton(
                "MULTI",
                { showMultiPrice.value = true },
                Modifier.weight(1f),
                Icons.Default.PriceCheck,
                tertiary = MaterialTheme.colorScheme.primary,
                fontSize = 10.sp,
                tooltip = "Atur harga per kuantitas (grosir)"
            )
            CustomButton(
                "BARCODE",
                { showBarcodeDialog.value = true },
                Modifier.weight(1f),
                Icons.Default.QrCode,
                tertiary = MaterialTheme.colorScheme.primary,
                fontSize = 10.sp,
                tooltip = "Generate barcode untuk barang"
            )
            if (currentTipeUsaha == "FASHION") {
                CustomButton(
                    "VARIAN",
                    { showVarian.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Layers,
                    tertiary = MaterialTheme.colorScheme.primary,
                    fontSize = 10.sp,
                    tooltip = "Buka pengaturan varian barang"
                )
            }
            if (currentTipeUsaha == "COMPUTER") {
                CustomButton(
                    "UNIT",
                    { showUnit.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Devices,
                    tertiary = MaterialTheme.colorScheme.primary,
                    fontSize = 10.sp,
                    tooltip = "Buka pengaturan unit barang"
                )
            }
        }
    }
}
/**
 * The item form. All field values, dialogs and focus targets are hoisted to the caller. The form
 * only reads and writes that state and launches the suspend actions on scope.
 */
@Composable
private fun BarangFormSection(
    sessionManager: SessionManager,
    focusNama: FocusRequester,
    barang: MutableState<BarangModel>,
    focusHPP: FocusRequester,
    focusHarga: FocusRequester,
    currentTipeUsaha: String?,
    scope: CoroutineScope,
    deleteBarang: suspend () -> Unit,
    focusJenis: FocusRequester,
    jenisSearchValue: MutableState<TextFieldValue>,
    listJenis: MutableState<List<JenisModel>>,
    showCariDialog: MutableState<Boolean>,
    focusKode: FocusRequester,
    showAddJenisModal: MutableState<Boolean>,
    getNum: suspend () -> Unit,
    checkBarang: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    isWideScreen: androidx.compose.runtime.State<Boolean>,
    showScanner: MutableState<Boolean>,
    isLoadingNum: MutableState<Boolean>,
    showCalcHarga: MutableState<Boolean>,
    showCalcPPN: MutableState<Boolean>,
    showAdditionalPrices: MutableState<Boolean>,
    showAddTypeDialog: MutableState<Boolean>,
    focusDisc: FocusRequester,
    focusSatuan: FocusRequester,
    focusStok: FocusRequester,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    focusHargaCustomerPertama: FocusRequester,
    additionalPrices: MutableState<Map<String, Double>>,
    lanjutDariHargaJual: () -> Unit,
    gayaDesktop: Boolean,
    saveBarang: suspend () -> Unit,
    listLokasi: MutableState<List<LokasiModel>>,
    lokasi: MutableState<String>,
    stokAwal: MutableDoubleState,
    stokAwalDiubah: MutableState<Boolean>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    batchNoBatch: MutableState<String>,
    batchTglExpired: MutableState<String>,
    batchStok: MutableDoubleState,
    editGambarBlob: MutableState<ByteArray?>,
    cropImagePath: MutableState<String?>,
    showCropDialog: MutableState<Boolean>,
    farmasiKategori: MutableState<String>,
    farmasiBentuk: MutableState<String>,
    farmasiIndikasi: MutableState<String>,
    farmasiKomposisi: MutableState<String>,
    farmasiDosis: MutableState<String>,
    farmasiAturanPakai: MutableState<String>,
    farmasiKemasan: MutableState<String>,
    farmasiNoRegBpom: MutableState<String>,
    farmasiHet: MutableState<String>,
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    focusSimpan: FocusRequester,
    resetBarang: () -> Unit,
    showDeleteConfirm: MutableState<Boolean>,
    showVarian: MutableState<Boolean>,
    showUnit: MutableState<Boolean>,
    showMultiPrice: MutableState<Boolean>,
    showBarcodeDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    // imePadding comes before the inner padding, so the on-screen keyboard inset is added outside
    // the 16dp content padding.
    val scrollState = rememberScrollState()
    // Computed from the session's stok awal status on every recomposition. It decides whether the
    // stok awal inputs are shown and whether margin/discount is editable.
    val stokAwalTerkunci = !StokAwalStatus.bisaDiubah(sessionManager.stokAwalStatus)
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .imePadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // === SECTION 1: IDENTITAS BARANG ===
        // --- 1.1 JENIS (dropdown + tombol tambah) ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Jenis names that are null are listed as empty strings. After a selection, focus
            // moves on to the code field only when a hardware keyboard is available.
            CustomSuggestAppendDropdown(
                items = listJenis.value.map { it.nama ?: "" },
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { barangFormSectionFocus(jenisSearchValue, it) }
                    .onPreviewKeyEvent {
                        // This is a preview handler, so F5 is taken before the text field can
                        // consume the key. Returning true stops it from going further.
                        if (it.type == KeyEventType.KeyDown && it.key == Key.F5) {
                            showCariDialog.value = true
                            true
                        } else false
                    },
                label = "Jenis",
                focusRequester = focusJenis,
                value = jenisSearchValue.value,
                onValueChange = {
                    barangFormSectionLambda230_0_0_0(jenisSearchValue, listJenis, barang, it)
                },
                onSelect = {
                    if (AppViewportState.isHardwareKeyboardAvailable()) focusKode.requestFocus()
                }
            )
            CustomIconButton(
                icon = Icons.Default.AddCircle,
                onClick = { showAddJenisModal.value = true },
                modifier = Modifier.padding(top = 2.dp),
                contentDescription = "Tambah Jenis",
                size = 40.dp,
                tooltip = "Tambah kategori/jenis barang"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // --- 1.2 KODE BARANG (input + cari dialog + scanner + refresh) ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The code is read-only and disabled in edit mode; the supporting text explains why to
            // the user. The Search IME action is handled by barangFormSectionKodeSearch.
            CustomInput(
                value = barang.value.kode,
                onValueChange = { barangFormSectionKode(isEdit, barang, it) },
                label = "Kode Barang",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusKode)
                    .onPreviewKeyEvent {
                        // F5 opens the search dialog from the code field too, in the same way as
                        // from the jenis field.
                        if (it.type == KeyEventType.KeyDown && it.key == Key.F5) {
                            showCariDialog.value = true
                            true
                        } else false
                    },
                readOnly = isEdit.value,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(
                    onSearch = { barangFormSectionKodeSearch(scope, isEdit, getNum, checkBarang, focusNama, barang, this) }
                ),
                enabled = !isEdit.value,
                trailingIcon = {
                    barangFormSectionLambda230_1_3(scope, getNum, isWideScreen, showScanner, showCariDialog, isLoadingNum, isEdit, focusNama)
                },
                supportingText = if (isEdit.value) "Kode barang permanen \u2014 tidak bisa diubah karena dipakai di transaksi, stok, unit, dan jurnal. Salah kode? Buat barang baru, pindahkan stoknya, lalu nonaktifkan barang ini." else "Kode unik barang (permanen setelah disimpan)"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // --- 1.3 NAMA BARANG ---
        CustomInput(
            value = barang.value.nama ?: "",
            onValueChange = { barangFormSectionNama(barang, it) },
            label = "Nama Barang",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusNama),
            enabled = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusHPP.requestFocus() }),
            supportingText = "Nama barang yang ditampilkan di struk"
        )
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 2: HARGA & PROMO
        // ============================================================
        // --- Extracted shared components with tooltips ---
        val calcTrailingIcon: @Composable () -> Unit = {
            barangFormSectionLambda230_4(showCalcHarga, showCalcPPN)
        }
        val hargaTrailingIcon: @Composable () -> Unit = {
            barangFormSectionLambda230_5(showAdditionalPrices, showAddTypeDialog)
        }
        val marginDiscountRow: @Composable () -> Unit = {
            barangFormSectionLambda230_6(stokAwalTerkunci, focusDisc, barang, focusSatuan, focusStok)
        }
        val additionalPricesSection: @Composable (Boolean) -> Unit = { showLabel ->
            barangFormSectionLambda230_7(showAdditionalPrices, customerTypes, focusHargaCustomerPertama, additionalPrices, showLabel)
        }
        // --- Layout: side-by-side (desktop) vs stacked (mobile) ---
        if (isWideScreen.value) {
            // On wide screens HPP and Harga Jual share one row with equal weight.
            Row(
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // HPP
                CustomInput(
                    value = barang.value.hpp?.let { it.toLong().toString() } ?: "",
                    onValueChange = {
                        barangFormSectionHpp(barang, it)
                    },
                    label = "HPP",
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusHPP),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = { focusHarga.requestFocus() }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    trailingIcon = calcTrailingIcon,
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = "Harga Pokok Pembelian"
                )
                // Harga Jual (primary)
                CustomInput(
                    value = barang.value.harga?.let { it.toLong().toString() } ?: "",
                    onValueChange = {
                        barangFormSectionHarga(barang, it)
                    },
                    label = "Harga Jual",
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusHarga),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = { lanjutDariHargaJual() }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    trailingIcon = hargaTrailingIcon,
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = "Harga jual dasar ke customer"
                )
            }
            // Per-type prices come after the main prices, then the margin row, in both layouts.
            additionalPricesSection(true)
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            marginDiscountRow()
        } else {
            // Mobile: stacked
            // HPP
            CustomInput(
                value = barang.value.hpp?.let { it.toLong().toString() } ?: "",
                onValueChange = {
                    barangFormSectionHpp(barang, it)
                },
                label = "HPP",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusHPP),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = { focusHarga.requestFocus() }),
                visualTransformation = ThousandSeparatorTransformation(),
                trailingIcon = calcTrailingIcon,
                textAlign = TextAlign.End,
                enabled = true,
                supportingText = "Harga Pokok Pembelian"
            )
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            // Harga Jual (primary)
            CustomInput(
                value = barang.value.harga?.let { it.toLong().toString() } ?: "",
                onValueChange = {
                    barangFormSectionHarga(barang, it)
                },
                label = "Harga Jual",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusHarga),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = { lanjutDariHargaJual() }),
                visualTransformation = ThousandSeparatorTransformation(),
                trailingIcon = hargaTrailingIcon,
                textAlign = TextAlign.End,
                enabled = true,
                supportingText = "Harga jual dasar ke customer"
            )
            additionalPricesSection(false)
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            marginDiscountRow()
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 3: STOK
        // ============================================================
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Lokasi and stok awal inputs exist only while stok awal can still be changed. When
            // locked, this row holds only Satuan and the two icon buttons. lokasiExpanded is
            // remembered inside this branch, so it resets whenever the branch leaves composition.
            if (!stokAwalTerkunci) {
                // Lokasi stok awal
                val lokasiExpanded = remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(
                    expanded = lokasiExpanded.value,
                    onExpandedChange = { lokasiExpanded.value = it },
                    modifier = Modifier.weight(1.3f)
                ) {
                    // Renders the location suggest field inside the dropdown box.
                    barangFormSectionLambda230_13_4(gayaDesktop, listLokasi, lokasi, lokasiExpanded)
                }
                // Stok Awal
                CustomInput(
                    value = stokAwal.value.let { it.toLong().toString() },
                    onValueChange = {
                        barangFormSectionStokAwal(stokAwal, stokAwalDiubah, it)
                    },
                    label = if (gayaDesktop) "" else "Stok Awal",
                    modifier = Modifier
                        .weight(0.9f)
                        .focusRequester(focusStok),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = { focusSatuan.requestFocus() }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = if (gayaDesktop) "Jumlah stok awal barang di lokasi yang dipilih" else "Jumlah stok awal barang"
                )
            }
            // Done on Satuan saves the item directly, the same as pressing SIMPAN.
            CustomInput(
                value = barang.value.satuan ?: "",
                onValueChange = { barangFormSectionSatuan(barang, it) },
                label = "Satuan",
                modifier = Modifier
                    .weight(0.9f)
                    .focusRequester(focusSatuan),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    scope.launch { saveBarang() }
                }),
                enabled = true,
                supportingText = "Satuan barang (pcs, kg, dll)"
            )
            // Berat per Satuan + Ongkos Angkut (klik untuk edit)
            CustomIconButton(
                icon = Icons.Default.Scale,
                onClick = { barangFormSectionBeratSatuan(barang, beratSatuanInput, ongkosAngkutInput, showBeratSatuanDialog) },
                contentDescription = "Berat per Satuan & Ongkos Angkut",
                tint = if ((barang.value.beratSatuan ?: 0.0) > 0.0 || (barang.value.ongkosAngkut ?: 0.0) > 0.0)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurfaceVariant,
                tooltip = tooltipBiayaPerSatuan(barang.value.beratSatuan, barang.value.ongkosAngkut)
            )
            // Sync: hitung ulang stok barang ini dari tabel sumber.
            CustomIconButton(
                icon = Icons.Default.Sync,
                onClick = {
                    scope.launch { barangFormSectionSync(snackbarHostState, barang) }
                },
                contentDescription = "Hitung ulang stok dari tabel sumber",
                tint = MaterialTheme.colorScheme.tertiary,
                tooltip = "Agregasi ulang tabel Stock barang ini dari tabel sumber (pembelian, penjualan, retur, opname, transfer, pecah); baris yang tidak cocok diupdate + versi naik supaya ikut sync"
            )
        }

        // APOTEK: Stok per Batch (expired)
        if (currentTipeUsaha == "APOTEK" && stokAwal.value > 0.0) {
            // The batch row appears only for APOTEK with stok awal above 0. Typing 0 hides it, but
            // the batch values stay in their hoisted state.
            Spacer(Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CustomInput(
                    value = batchNoBatch.value,
                    onValueChange = { batchNoBatch.value = it },
                    label = "No. Batch",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    enabled = true,
                    supportingText = "Nomor batch produksi"
                )
                // The expiry date is free text. The dd/MM/yyyy format is only stated in the label
                // and is not checked here.
                CustomInput(
                    value = batchTglExpired.value,
                    onValueChange = { batchTglExpired.value = it },
                    label = "Expired (dd/MM/yyyy)",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    enabled = true,
                    supportingText = "Tanggal kadaluarsa batch"
                )
                // Batch stock is shown as a whole number. Unparseable input becomes 0.0.
                CustomInput(
                    value = batchStok.value.let { it.toLong().toString() },
                    onValueChange = { batchStok.value = it.toDoubleOrNull() ?: 0.0 },
                    label = "Stok Batch",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = "Jumlah stok per batch"
                )
            }
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 5: TIPE PRODUK & FNB/APOTEK
        // ============================================================
        // Tipe Produk dropdown
        val tipeExpanded = remember { mutableStateOf(false) }
        val currentPerusahaan = sessionManager.currentPerusahaan
        // This local shadows the currentTipeUsaha parameter. From here down, the business type
        // comes from the session's current company. The APOTEK batch check above this line still
        // reads the parameter, so the two can disagree if the caller passes a different value.
        val currentTipeUsaha = currentPerusahaan?.tipeUsaha
        val prodLabels = ProductionLabels.get(currentTipeUsaha)
        val tipeOptions = TipeProdukKeys.optionsFor(currentTipeUsaha)
        val tipeLabels = tipeOptions.map { prodLabels.tipeProdukLabelMap[it] ?: TipeProdukLabels.label(it) }
        // True only for F&B when the stored product type is exactly "BARANG_JADI". This flag
        // controls the racikan labels and the types chosen in the switch row.
        val isFnbBarangJadi = currentTipeUsaha == "F&B" && barang.value.tipeProduk == "BARANG_JADI"
        ExposedDropdownMenuBox(
            expanded = tipeExpanded.value,
            onExpandedChange = { tipeExpanded.value = it },
            modifier = Modifier.fillMaxWidth()
        ) {
            barangFormSectionLambda230_20(tipeOptions, tipeLabels, barang, tipeExpanded, currentTipeUsaha)
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        // Gambar Produk - F&B (Image Upload + Crop)
        if (currentTipeUsaha == "F&B") {
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            // && binds tighter than ||. An image counts as present when the path is non-blank and
            // the file exists, or when a blob is held in memory, whichever applies.
            val hasImage = !barang.value.gambarPath.isNullOrBlank() && File(barang.value.gambarPath ?: "").exists() || editGambarBlob.value != null
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A picked image goes through the crop dialog before anything else uses it.
                val imagePicker = rememberImagePickerLauncher { path ->
                    cropImagePath.value = path
                    showCropDialog.value = true
                }
                CustomButton(
                    text = if (!hasImage) "Pilih Gambar" else "Ganti Gambar",
                    onClick = { imagePicker() },
                    modifier = Modifier.weight(1f)
                )
                if (hasImage) {
                    CustomOutlinedButton(
                        text = "Lihat",
                        onClick = {
                            val existingPath = barang.value.gambarPath
                            if (!existingPath.isNullOrBlank() && File(existingPath).exists()) {
                                // The file on disk is preferred. The in-memory blob is used only
                                // when there is no readable path.
                                cropImagePath.value = existingPath
                            } else if (editGambarBlob.value != null) {
                                // The crop dialog works from a path, so the blob is written to a
                                // fresh temp file (prefix crop_, suffix .jpg) and that file's
                                // absolute path is passed on.
                                val tmp = File.createTempFile("crop_", ".jpg")
                                tmp.writeBytes(editGambarBlob.value!!)
                                cropImagePath.value = tmp.absolutePath
                            }
                            showCropDialog.value = true
                        }
                    )
                }
            }
        }
        // Data Farmasi — hanya untuk tipe usaha APOTEK
        if (currentTipeUsaha == "APOTEK") {
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
                content = {
                    barangFormSectionLambda230_22(
                        farmasiKategori,
                        farmasiBentuk,
                        farmasiIndikasi,
                        farmasiKomposisi,
                        farmasiDosis,
                        farmasiAturanPakai,
                        farmasiKemasan,
                        farmasiNoRegBpom,
                        farmasiHet,
                        barang
                    )
                }
            )
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        }
        // ============================================================
        // SECTION 6: SUPPLIER & OPSI LANJUTAN
        // ============================================================
        // Row: Supplier + PPN + Racikan
        val supplierSwitches: @Composable (Modifier) -> Unit = { m ->
            barangFormSectionLambda230_23(isFnbBarangJadi, barang, m)
        }
        // On wide screens, picking a supplier moves focus to SIMPAN. The mobile dropdown below
        // takes no action on select.
        if (isWideScreen.value) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Supplier di kiri; PPN/Racikan di kanan
                CustomSuggestAppendDropdown(
                    items = listSupplier.value.map { it.nama ?: "" },
                    modifier = Modifier.weight(1f),
                    label = "Supplier",
                    value = supplierSearchValue.value,
                    onValueChange = {
                        barangFormSectionLambda230_24_1_0(supplierSearchValue, listSupplier, barang, it)
                    },
                    onSelect = {
                        focusSimpan.requestFocus()
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                )
                // Wrap-content width lets the weighted supplier field take the rest of the row.
                supplierSwitches(
                    Modifier.wrapContentWidth()
                )
            }
        } else {
            // Mobile: stacked
            CustomSuggestAppendDropdown(
                items = listSupplier.value.map { it.nama ?: "" },
                modifier = Modifier.fillMaxWidth(),
                label = "Supplier",
                value = supplierSearchValue.value,
                onValueChange = {
                    barangFormSectionLambda230_26_0(supplierSearchValue, listSupplier, barang, it)
                },
                onSelect = {},
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            )
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            supplierSwitches(
                Modifier.fillMaxWidth()
            )
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 7: ACTION BUTTONS — BARU · SIMPAN · HAPUS + KONFIRMASI HAPUS
        // ============================================================
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.Top
        ) {
            // ── BARU (reset form) ──
            CustomButton(
                text = "BARU" + if (CommonUiDimens.isWideScreen) " (ctrl+N)" else "",
                onClick = { resetBarang() },
                modifier = Modifier.weight(1.2f),
                icon = Icons.Default.AddCircle,
                tertiary = MaterialTheme.colorScheme.tertiary,
                tooltip = "Buat barang baru (Ctrl+N)"
            )
            // ── SIMPAN / UPDATE ──
            CustomButton(
                text = if (isEdit.value) "UPDATE" else "SIMPAN",
                onClick = { scope.launch { saveBarang() } },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSimpan)
                    .onEnterAksi { scope.launch { saveBarang() } },
                icon = Icons.Outlined.CheckCircle,
                tooltip = if (isEdit.value) "Simpan perubahan barang" else "Simpan barang baru"
            )
            // ── HAPUS ──
            CustomButton(
                text = "HAPUS",
                onClick = { showDeleteConfirm.value = true },
                modifier = Modifier.weight(1f),
                icon = Icons.Default.Delete,
                tertiary = MaterialTheme.colorScheme.error,
                tooltip = "Hapus barang dari database",
                variant = CustomButtonVariant.Danger
            )
        }

        // ── KONFIRMASI HAPUS ──
        if (showDeleteConfirm.value) {
            // On confirm, the delete is launched and the dialog closes at once. It does not wait
            // for the delete to finish.
            CustomDialog(
                title = "Hapus Barang?",
                message = "Yakin ingin menghapus barang ini?",
                onConfirm = { scope.launch { deleteBarang() }; showDeleteConfirm.value = false },
                onDismiss = { showDeleteConfirm.value = false },
                confirmText = "HAPUS",
                dismissText = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION
            )
        }

        // Varian, unit, multi-price and barcode settings apply to an existing item, so they are
        // shown only in edit mode.
        if (isEdit.value) {
            Spacer(Modifier.height(16.dp))
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                barangFormSectionLambda230_31(currentTipeUsaha, showVarian, showUnit, showMultiPrice, showBarcodeDialog)
            }
        }
    }
}
