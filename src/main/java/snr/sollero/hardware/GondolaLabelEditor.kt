/*
 * Shows a price-label editor for gondola shelves and keeps its result saved and reported. The
 * starting size comes from saved settings, and a label spec is built from either a preset size or
 * a custom width, height and column count. The layout is stored per size key, loaded again for
 * that key or filled from a price template, and edited through template buttons and a per-element
 * panel. Whenever the layout or size key changes, both are written back to AppSettingService and
 * the combined spec is passed to onSpecChange. A preview image is rendered from that spec, and a
 * text message appears when rendering fails.
 */
package snr.sollero.hardware

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.sollero.data.AppSettingService
import snr.sollero.global.CommonCompactSwitch
import snr.sollero.global.CommonSurfaceCard
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomButtonVariant
import snr.sollero.global.CustomInput

/**
 * Editor label harga gondola: pilih ukuran (preset atau custom), template
 * (harga saja / barcode + harga) dan atur layout tiap elemen, lengkap dengan
 * pratinjau. Ukuran dan layout disimpan ke [AppSettingService] per size key,
 * lalu spec yang aktif dikirim lewat [onSpecChange].
 */
@Composable
fun GondolaLabelEditor(
    storeName: String,
    previewProductName: String,
    previewBarcodeCode: String,
    previewPrice: String,
    onSpecChange: (LabelSpec) -> Unit,
    appSetting: AppSettingService = AppSettingService(),
) {
    // Read only once, on first composition. The saved price-label size wins, and the barcode label
    // size is used only when that value is blank; later setting changes are not picked up here.
    val initialKey = remember {
        appSetting.priceLabelImageSize.ifBlank { appSetting.barcodeLabelSize }
    }
    // A non-null result means the saved key is a custom size. Its first, second and third parts
    // seed width, height and columns below, and null keeps the editor in preset mode.
    val savedCustom = remember { LabelSpec.parseCustomKey(initialKey) }

    // Starts in custom mode exactly when the saved key parsed as a custom size.
    var isCustom by remember { mutableStateOf(savedCustom != null) }
    var selectedPreset by remember { mutableStateOf(LabelSize.fromLabel(initialKey)) }
    // With no saved custom key the fields default to 33 by 15 mm and one column per row.
    var customW by remember { mutableIntStateOf(savedCustom?.first ?: 33) }
    var customH by remember { mutableIntStateOf(savedCustom?.second ?: 15) }
    // Each input keeps its own text state apart from the committed number, so partial entries such
    // as "1" can show in the field without changing customW or customH.
    var customWText by remember { mutableStateOf(customW.toString()) }
    var customHText by remember { mutableStateOf(customH.toString()) }
    var customCols by remember { mutableIntStateOf(savedCustom?.third ?: 1) }
    var showLayoutEditor by remember { mutableStateOf(false) }

    // Rebuilt on every recomposition from the current mode, so switching a chip or committing a
    // custom value changes the size key at once.
    val rawSpec = if (isCustom) {
        LabelSpec.custom(customW, customH, customCols)
    } else {
        LabelSpec.from(selectedPreset)
    }

    // Layout yang tersimpan untuk size key ini dipakai ulang; kalau belum ada,
    // pakai template harga untuk ukuran tersebut.
    val sizeKey = rawSpec.sizeKey
    // Keyed on sizeKey, so moving to another size drops the edited state and loads the stored
    // layout for the new key. Only when none is stored does it fall back to the price template,
    // which for custom sizes takes the current height.
    var layout by remember(sizeKey) {
        mutableStateOf(
            appSetting.getPriceLabelImageLayout(sizeKey)
                ?: if (isCustom) {
                    GondolaLabelTemplate.hargaCustom(customH)
                } else {
                    GondolaLabelTemplate.harga(selectedPreset)
                },
        )
    }
    // Combines the size from rawSpec with the edited layout; this value is what the effect reports
    // and what the preview renders.
    val currentSpec = rawSpec.copy(layout = layout)

    // Restarts whenever the layout or size key changes, and also runs on first composition. The
    // size is saved first, then the layout under that key, and only then is the callback invoked,
    // so the settings are already written when onSpecChange runs.
    LaunchedEffect(layout, rawSpec.sizeKey) {
        appSetting.priceLabelImageSize = rawSpec.sizeKey
        appSetting.setPriceLabelImageLayout(rawSpec.sizeKey, layout)
        onSpecChange(currentSpec)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Label Harga Gondola", style = MaterialTheme.typography.titleMedium)

        Text("Ukuran Label:", style = MaterialTheme.typography.labelLarge)
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // A preset chip is highlighted only outside custom mode. Clicking one also leaves
            // custom mode, so a single tap changes both states.
            LabelSize.entries.forEach { size ->
                UkuranChip(
                    teks = size.label,
                    terpilih = !isCustom && selectedPreset == size,
                    onClick = { selectedPreset = size; isCustom = false },
                )
            }
            // Only switches mode on; the last width, height and column values are reused rather
            // than reset.
            UkuranChip(
                teks = "Custom...",
                terpilih = isCustom,
                onClick = { isCustom = true },
            )
        }

        if (isCustom) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Non-digits are stripped and at most two characters kept. Only values of 10 or
                // more commit, clamped to 10..80, and the text is then rewritten to the clamped
                // number. For example, typing "95" stores 80 and shows "80", while "5" stays as
                // text and leaves customW unchanged.
                CustomInput(
                    value = customWText,
                    onValueChange = {
                        customWText = it.filter { c -> c.isDigit() }.take(2)
                        customWText.toIntOrNull()?.takeIf { v -> v >= 10 }?.let { v ->
                            customW = v.coerceIn(10, 80)
                            customWText = customW.toString()
                        }
                    },
                    label = "Lebar (mm)",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // Follows the same rule as width but clamps to 10..60, so typing "75" commits 60
                // and the field shows "60".
                CustomInput(
                    value = customHText,
                    onValueChange = {
                        customHText = it.filter { c -> c.isDigit() }.take(2)
                        customHText.toIntOrNull()?.takeIf { v -> v >= 10 }?.let { v ->
                            customH = v.coerceIn(10, 60)
                            customHText = customH.toString()
                        }
                    },
                    label = "Tinggi (mm)",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Jumlah per baris:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Column choices are fixed at 1, 2 or 3 labels per row and only appear for custom
                // sizes.
                listOf(1, 2, 3).forEach { c ->
                    UkuranChip(
                        teks = c.toString(),
                        terpilih = customCols == c,
                        onClick = { customCols = c },
                    )
                }
            }
        }

        // Template: harga saja atau barcode + harga; yang aktif ditandai variant Primary.
        Text("Template:", style = MaterialTheme.typography.labelLarge)
        // Each button replaces the whole layout with a fresh template for the current size, which
        // discards per-element edits. The highlight is read from layout.showBarcode, so toggling
        // the barcode switch in the panel also moves it.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            CustomButton(
                text = "Harga (tanpa Barcode)",
                onClick = {
                    layout = if (isCustom) GondolaLabelTemplate.hargaCustom(customH)
                    else GondolaLabelTemplate.harga(selectedPreset)
                },
                modifier = Modifier.weight(1f),
                variant = if (!layout.showBarcode) CustomButtonVariant.Primary else CustomButtonVariant.Neutral,
            )
            CustomButton(
                text = "Barcode + Harga",
                onClick = {
                    layout = if (isCustom) GondolaLabelTemplate.barcodeCustom(customH)
                    else GondolaLabelTemplate.barcode(selectedPreset)
                },
                modifier = Modifier.weight(1f),
                variant = if (layout.showBarcode) CustomButtonVariant.Primary else CustomButtonVariant.Neutral,
            )
        }

        // Panel "Atur Layout Label": on/off tiap elemen label plus ukuran font
        // dan posisinya; hasilnya ikut disimpan per size key.
        CustomButton(
            text = if (showLayoutEditor) "Sembunyikan Atur Layout" else "Atur Layout Label",
            onClick = { showLayoutEditor = !showLayoutEditor },
            modifier = Modifier.fillMaxWidth(),
            icon = if (showLayoutEditor) Icons.Default.ExpandLess else Icons.Default.Tune,
            variant = CustomButtonVariant.Neutral,
        )
        // Every callback inside copies the layout with a single field changed. The new layout
        // restarts the effect above, so each edit is saved and reported immediately.
        if (showLayoutEditor) {
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    LabelElementEditor(
                        nama = "Nama Perusahaan",
                        tampil = layout.showStore,
                        onTampilChange = { layout = layout.copy(showStore = it) },
                        fontSize = layout.storeFontSize,
                        onFontSizeChange = { layout = layout.copy(storeFontSize = it) },
                        yOffset = layout.storeYOffset,
                        onYOffsetChange = { layout = layout.copy(storeYOffset = it) },
                    )
                    LabelElementEditor(
                        nama = "Nama Barang",
                        tampil = layout.showName,
                        onTampilChange = { layout = layout.copy(showName = it) },
                        fontSize = layout.nameFontSize,
                        onFontSizeChange = { layout = layout.copy(nameFontSize = it) },
                        yOffset = layout.nameYOffset,
                        onYOffsetChange = { layout = layout.copy(nameYOffset = it) },
                    )
                    CommonCompactSwitch(
                        checked = layout.showBarcode,
                        onCheckedChange = { layout = layout.copy(showBarcode = it) },
                        label = "Barcode",
                    )
                    // The barcode steppers are hidden while the barcode is off, but their values
                    // stay in the layout and come back when it is switched on again.
                    if (layout.showBarcode) {
                        // Barcode height is limited to 20..60 percent.
                        LayoutStepperRow(
                            label = "Tinggi barcode",
                            value = layout.barcodeHeightPct,
                            min = 20, max = 60,
                            onValueChange = { layout = layout.copy(barcodeHeightPct = it) },
                            suffix = "%",
                        )
                        // The barcode vertical shift is limited to -20..20 px.
                        LayoutStepperRow(
                            label = "Geser barcode",
                            value = layout.barcodeYOffset,
                            min = -20, max = 20,
                            onValueChange = { layout = layout.copy(barcodeYOffset = it) },
                            suffix = "px",
                        )
                    }
                    // Passing null for the offset and its callback gives the code element no
                    // vertical-offset control.
                    LabelElementEditor(
                        nama = "Kode",
                        tampil = layout.showCode,
                        onTampilChange = { layout = layout.copy(showCode = it) },
                        fontSize = layout.codeFontSize,
                        onFontSizeChange = { layout = layout.copy(codeFontSize = it) },
                        yOffset = null,
                        onYOffsetChange = null,
                    )
                    // Price is the only element given a larger font cap, 72.
                    LabelElementEditor(
                        nama = "Harga",
                        tampil = layout.showPrice,
                        onTampilChange = { layout = layout.copy(showPrice = it) },
                        fontSize = layout.priceFontSize,
                        onFontSizeChange = { layout = layout.copy(priceFontSize = it) },
                        yOffset = null,
                        onYOffsetChange = null,
                        maxFontSize = 72,
                    )
                    // The bottom text gap is limited to 2..30 px.
                    LayoutStepperRow(
                        label = "Jarak teks bawah",
                        value = layout.bottomGap,
                        min = 2, max = 30,
                        onValueChange = { layout = layout.copy(bottomGap = it) },
                        suffix = "px",
                    )
                }
            }
        }

        // Keyed on the preview texts and the full spec, so rendering repeats only when one of them
        // changes. runCatching turns any failure in rendering or decoding into null, which selects
        // the fallback message below.
        val bitmap = remember(storeName, previewProductName, previewBarcodeCode, previewPrice, currentSpec) {
            runCatching {
                BarcodeLabelGenerator
                    .renderPreviewPng(previewProductName, previewBarcodeCode, previewPrice, storeName, currentSpec)
                    .decodeToImageBitmap()
            }.getOrNull()
        }
        if (bitmap != null) {
            Text("Pratinjau", style = MaterialTheme.typography.labelLarge)
            // The height is fixed at 160 dp and Fit scaling keeps the label's aspect ratio inside
            // it.
            Image(
                bitmap = bitmap,
                contentDescription = "Pratinjau label harga gondola",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                contentScale = ContentScale.Fit,
            )
        } else {
            Text(
                "Pratinjau tidak tersedia di perangkat ini.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Chip pilihan (ukuran label / jumlah per baris); ditonjolkan dengan warna
 * primary container, garis tepi dan teks tebal saat terpilih.
 */
@Composable
private fun UkuranChip(teks: String, terpilih: Boolean, onClick: () -> Unit) {
    // Surface with onClick makes the whole chip tappable. Selection changes the container and
    // content colours and adds a one-dp primary border.
    Surface(
        onClick = onClick,
        shape = MaterialTheme.shapes.small,
        color = if (terpilih) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        contentColor = if (terpilih) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant,
        border = if (terpilih) BorderStroke(1.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        Text(
            text = teks,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            fontWeight = if (terpilih) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
