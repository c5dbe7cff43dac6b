/*
 * Renders the pharmacy data card of the item form, mirroring the pharmacy fields of the incoming
 * Barang into local text state and reporting each edit upward through onBarangChange. The local
 * state is seeded from the Barang, with nulls shown as empty text, and is rebuilt whenever a
 * different Barang is passed in. Three dropdowns map fixed stored codes to display labels. The
 * free-text inputs pass their text through unchanged, while the HET input is parsed to a number
 * before it is copied into the Barang. Each edit emits a copy of the Barang received in the
 * current composition, so edits accumulate only when the caller passes the updated Barang back in.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.collections.listOf
import kotlin.text.toDoubleOrNull
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomInput
import snr.sollero.global.formatNumber

// Form section of the master item screen with the pharmacy fields
// (category, form, indications, composition, dosage, usage, packaging,
// BPOM number and HET).
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangFormSection(
    barang: Barang,
    onBarangChange: (Barang) -> Unit,
    existingBarang: List<Barang>,
    pricePrefs: PricePrefs,
    hargaGrosirList: List<HargaGrosir>,
    categories: List<Category>
) {
    // Each field keeps its own state, keyed on cekGudang and on the whole barang. Any new barang
    // value that is not equal to the previous one therefore discards what was typed locally and
    // reseeds every field from it. A null field starts as an empty string.
    val farmasiKategoriDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiKategori ?: "") }
    var farmasiKategori by farmasiKategoriDelegate
    // Bentuk is seeded the same way as kategori, holding the stored code such as TABLET rather
    // than its label.
    val farmasiBentukDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiBentuk ?: "") }

    // Farmasi state
    var farmasiBentuk by farmasiBentukDelegate
    // The free-text fields indikasi, komposisi, dosis, aturan pakai, kemasan and BPOM number all
    // follow the same null-to-empty seeding.
    val farmasiIndikasiDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiIndikasi ?: "") }
    var farmasiIndikasi by farmasiIndikasiDelegate
    val farmasiKomposisiDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiKomposisi ?: "") }
    var farmasiKomposisi by farmasiKomposisiDelegate
    val farmasiDosisDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiDosis ?: "") }
    var farmasiDosis by farmasiDosisDelegate
    val farmasiAturanPakaiDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiAturanPakai ?: "") }
    var farmasiAturanPakai by farmasiAturanPakaiDelegate
    val farmasiKemasanDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiKemasan ?: "") }
    var farmasiKemasan by farmasiKemasanDelegate
    val farmasiNoRegBpomDelegate = remember(barang.cekGudang, barang) { mutableStateOf(barang.farmasiNoRegBpom ?: "") }
    var farmasiNoRegBpom by farmasiNoRegBpomDelegate
    // HET is held as text for editing. A stored Double is truncated through toLong, so 12500.75
    // appears as 12500, and null appears as empty.
    val farmasiHetDelegate = remember(barang.cekGudang, barang) { mutableStateOf(if (barang.farmasiHet != null) barang.farmasiHet.toLong().toString() else "") }
    var farmasiHet by farmasiHetDelegate

    // The outer column spaces its children by the shared small spacing and holds the pharmacy
    // card.
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        modifier = Modifier.fillMaxWidth()
    ) {
        // ── Data Farmasi ──
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow
            ),
            shape = RoundedCornerShape(CommonUiDimens.cornerRadius)
        ) {
            // The inner column uses fixed 12dp padding and 6dp gaps rather than the shared
            // dimensions.
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = "Data Farmasi",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )

                // Kategori Dropdown
                var kategoriExpanded by remember { mutableStateOf(false) }
                // The stored codes and the display labels are parallel lists matched by index.
                // Both must keep the same length and order, or a code would show the wrong label
                // or indexing past the end would fail.
                val kategoriOptions = listOf("OBAT_BEBAS", "OBAT_TERBATAS", "OBAT_KERAS",
                    "NARKOTIKA", "PSIKOTROPIKA", "OBAT_HERBAL")
                val kategoriLabels = listOf("Obat Bebas", "Obat Terbatas", "Obat Keras",
                    "Narkotika", "Psikotropika", "Obat Herbal")

                // The expanded flag is remembered without keys, so an open menu stays open when
                // barang changes and the field state is reseeded.
                ExposedDropdownMenuBox(
                    expanded = kategoriExpanded,
                    onExpandedChange = { kategoriExpanded = it },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The field shows the label for the current code. An empty or unrecognised
                    // code gives indexOf -1, so the field shows an empty string instead of the raw
                    // code.
                    OutlinedTextField(
                        value = kategoriOptions.indexOf(farmasiKategori).let { idx ->
                            if (idx >= 0) kategoriLabels[idx] else ""
                        },
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Kategori Obat") },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = kategoriExpanded)
                        },
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth()
                    )
                    // ExposedDropdownMenu is resolved from the ExposedDropdownMenuBox scope, which
                    // anchors it to the read-only field above.
                    ExposedDropdownMenu(
                        expanded = kategoriExpanded,
                        onDismissRequest = { kategoriExpanded = false }
                    ) {
                        // Selecting an item updates the local code first, so the field relabels at
                        // once. It then emits a barang copy carrying the code, not the label, and
                        // closes the menu. The kategori items alone set an explicit onSurface text
                        // colour.
                        kategoriOptions.forEachIndexed { idx, opt ->
                            DropdownMenuItem(
                                text = { Text(kategoriLabels[idx], color = MaterialTheme.colorScheme.onSurface) },
                                onClick = {
                                    farmasiKategori = opt
                                    onBarangChange(barang.copy(farmasiKategori = opt))
                                    kategoriExpanded = false
                                }
                            )
                        }
                    }
                }

                // Bentuk Sediaan Dropdown
                var bentukExpanded by remember { mutableStateOf(false) }
                // Dosage forms use ten codes paired by index with the ten labels below.
                val bentukOptions = listOf("TABLET", "KAPLET", "KAPSUL", "SIRUP", "INJEKSI",
                    "SALEP", "TETES", "SUPOSITORIA", "INHALER", "SUSPENSI")
                val bentukLabels = listOf("Tablet", "Kaplet", "Kapsul", "Sirup", "Injeksi",
                    "Salep", "Tetes", "Suppositoria", "Inhaler", "Suspensi")

                // This dropdown works like kategori: a tap on the read-only anchor toggles
                // bentukExpanded, and dismissing the menu clears it.
                ExposedDropdownMenuBox(
                    expanded = bentukExpanded,
                    onExpandedChange = { bentukExpanded = it },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // An unknown stored form code shows as an empty field. Picking any option
                    // overwrites that code.
                    OutlinedTextField(
                        value = bentukOptions.indexOf(farmasiBentuk).let { idx ->
                            if (idx >= 0) bentukLabels[idx] else ""
                        },
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Bentuk Sediaan") },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = bentukExpanded)
                        },
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth()
                    )
                    ExposedDropdownMenu(
                        expanded = bentukExpanded,
                        onDismissRequest = { bentukExpanded = false }
                    ) {
                        // Each option writes its code to local state and to a copy of barang, then
                        // collapses the menu.
                        bentukOptions.forEachIndexed { idx, opt ->
                            DropdownMenuItem(
                                text = { Text(bentukLabels[idx]) },
                                onClick = {
                                    farmasiBentuk = opt
                                    onBarangChange(barang.copy(farmasiBentuk = opt))
                                    bentukExpanded = false
                                }
                            )
                        }
                    }
                }

                // Indikasi & Komposisi
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // Free-text fields write into local state and pass the change on. Nothing is trimmed or
                    // checked here, so an empty string is kept as it is.
                    CustomInput(
                        value = farmasiIndikasi,
                        onValueChange = { farmasiIndikasi = it; onBarangChange(barang.copy(farmasiIndikasi = it)) },
                        label = "Indikasi",
                        modifier = Modifier.weight(1f),
                        placeholder = "Indikasi penggunaan obat"
                    )
                    // Komposisi is handled like indikasi: the text is kept verbatim and copied
                    // into barang on every keystroke.
                    CustomInput(
                        value = farmasiKomposisi,
                        onValueChange = { farmasiKomposisi = it; onBarangChange(barang.copy(farmasiKomposisi = it)) },
                        label = "Komposisi",
                        modifier = Modifier.weight(1f),
                        placeholder = "Komposisi bahan aktif obat"
                    )
                }

                // Dosis & Aturan Pakai
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // Dosis and aturan pakai are free text with no length or format check.
                    CustomInput(
                        value = farmasiDosis,
                        onValueChange = { farmasiDosis = it; onBarangChange(barang.copy(farmasiDosis = it)) },
                        label = "Dosis",
                        modifier = Modifier.weight(1f),
                        placeholder = "Takaran dosis obat"
                    )
                    CustomInput(
                        value = farmasiAturanPakai,
                        onValueChange = { farmasiAturanPakai = it; onBarangChange(barang.copy(farmasiAturanPakai = it)) },
                        label = "Aturan Pakai",
                        modifier = Modifier.weight(1f),
                        placeholder = "Cara dan waktu penggunaan obat"
                    )
                }

                // Kemasan
                var kemasanExpanded by remember { mutableStateOf(false) }
                // The packaging codes pair by index with the labels on the next line. For example,
                // index 4 stores TUBE and shows Tube.
                val kemasanOptions = listOf("BOTOL", "STRIP", "BLISTER", "SACHET", "TUBE", "BOX")
                val kemasanLabels = listOf("Botol", "Strip", "Blister", "Sachet", "Tube", "Box")

                // This dropdown repeats the kategori pattern, with its own expanded flag that is
                // remembered without keys.
                ExposedDropdownMenuBox(
                    expanded = kemasanExpanded,
                    onExpandedChange = { kemasanExpanded = it },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // An empty kemasan code, including one seeded from a null field, gives index
                    // -1 and an empty display.
                    OutlinedTextField(
                        value = kemasanOptions.indexOf(farmasiKemasan).let { idx ->
                            if (idx >= 0) kemasanLabels[idx] else ""
                        },
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Kemasan") },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = kemasanExpanded)
                        },
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth()
                    )
                    ExposedDropdownMenu(
                        expanded = kemasanExpanded,
                        onDismissRequest = { kemasanExpanded = false }
                    ) {
                        // Selecting an item copies only farmasiKemasan into barang and leaves the
                        // other fields as received.
                        kemasanOptions.forEachIndexed { idx, opt ->
                            DropdownMenuItem(
                                text = { Text(kemasanLabels[idx]) },
                                onClick = {
                                    farmasiKemasan = opt
                                    onBarangChange(barang.copy(farmasiKemasan = opt))
                                    kemasanExpanded = false
                                }
                            )
                        }
                    }
                }

                // No. Reg BPOM & HET
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // The BPOM registration number is stored as typed, with no format validation.
                    CustomInput(
                        value = farmasiNoRegBpom,
                        onValueChange = { farmasiNoRegBpom = it; onBarangChange(barang.copy(farmasiNoRegBpom = it)) },
                        label = "No. Reg BPOM",
                        modifier = Modifier.weight(1f),
                        placeholder = "Nomor registrasi BPOM"
                    )
                    // The raw text stays in local state, while barang receives it with commas
                    // removed and parsed as a Double. For example, 12,500 becomes 12500.0, 12.500
                    // becomes 12.5, and empty or non-numeric text becomes null, which clears the
                    // stored HET.
                    CustomInput(
                        value = farmasiHet,
                        onValueChange = { farmasiHet = it; onBarangChange(barang.copy(farmasiHet = it.replace(",", "").toDoubleOrNull())) },
                        label = "HET",
                        modifier = Modifier.weight(1f),
                        options = KeyboardOptions(keyboardType = KeyboardType.Number),
                        placeholder = "Harga Eceran Tertinggi resmi dari BPOM"
                    )
                }

                // HET warning indicator
                val hetValHighlight = farmasiHet.replace(",", "").toDoubleOrNull()
                // The warning compares barang.harga, with null treated as 0.0, against the HET
                // text parsed the same way as the stored value. With a price of 15000 and an HET
                // of 12,500, the warning shows because 15000 > 12500.0. An equal price does not
                // trigger it, and neither does an empty or unparseable HET.
                if (hetValHighlight != null && (barang.harga ?: 0.0) > hetValHighlight) {
                    // The message shows the parsed HET through formatNumber in the error colour,
                    // as a hint only. It does not block or change the entered price.
                    Text(
                        text = "⚠ Harga jual di atas HET (Rp ${formatNumber(hetValHighlight)})",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }

    }
}
