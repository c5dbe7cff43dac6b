package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.absoluteValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.repository.MopulPrepaidRepository
import snr.sollero.feature.shared.ComposableSingletonsCariMopulPriceKt

/** Baris daftar harga PPOB prabayar (nama yang dipakai [TopTipeChips]). */
typealias MopulPrepaid = MoPulPricelistModel

private val warnaOperator = listOf(Color(0xFF1E88E5), Color(0xFF43A047), Color(0xFFE53935), Color(0xFF8E24AA), Color(0xFFFB8C00), Color(0xFF00897B))

/** Warna tetap untuk [key]: operator yang sama selalu berwarna sama. */
internal fun pickColorForKey(key: String): Color = warnaOperator[key.lowercase().hashCode().absoluteValue % warnaOperator.size]

internal class ItemClickAction(private val onItemClick: (MoPulPricelistModel) -> Unit, private val item: MoPulPricelistModel) : () -> Unit {
    override fun invoke() = onItemClick(item)
}

/** Isi satu baris produk: nominal/nama, kode · tipe · masa aktif, harga jual. */
@Composable
internal fun MopulItemContent(item: MoPulPricelistModel) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(item.provider_alias ?: item.provider_nama ?: item.provider_code, fontWeight = FontWeight.SemiBold)
            Text(
                listOfNotNull(item.provider_code, item.type, item.masaaktif?.let { "$it hari" }).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(formatCurrency(item.hargaJual), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
    }
}

/** Muat ulang tipe, operator (bila tipe dipilih) dan produk menurut pencarian, tipe dan operator terpilih. */
internal suspend fun muatUlangMopul(
    mopulRepo: MopulPrepaidRepository, isRefreshing: MutableState<Boolean>, tipeList: MutableState<List<String>>,
    searchInput: MutableState<String>, selectedTipe: MutableState<String?>, operatorList: MutableState<List<String>>,
    selectedOperator: MutableState<String?>, mopulList: MutableState<List<MoPulPricelistModel>>, selectedIndex: MutableIntState,
) {
    isRefreshing.value = true
    val cari = searchInput.value
    val tipe = selectedTipe.value?.takeIf { it.isNotEmpty() }
    val operator = selectedOperator.value?.takeIf { it.isNotEmpty() }
    val tipeBaru = mopulRepo.getTipeMopulCached(cari.ifEmpty { "Aktif" })
    val operatorBaru = mopulRepo.getOperatorMopul(tipe, cari)
    val produkBaru = mopulRepo.getMopulList(tipe, operator, cari)
    // Pencarian, tipe atau operator sudah berganti: hasil ini milik pemuatan lama, pemuatan yang lebih baru yang menulis.
    if (searchInput.value != cari || selectedTipe.value?.takeIf { it.isNotEmpty() } != tipe ||
        selectedOperator.value?.takeIf { it.isNotEmpty() } != operator
    ) return
    tipeList.value = tipeBaru
    operatorList.value = operatorBaru
    mopulList.value = produkBaru
    selectedIndex.intValue = if (mopulList.value.isEmpty()) -1 else 0
    isRefreshing.value = false
}

/** Pilih operator [operator] sebagai saringan produk. */
internal class ActivateOperatorFilterAction(
    private val operator: String, private val selectedOperator: MutableState<String?>, private val scope: CoroutineScope,
    private val mopulRepo: MopulPrepaidRepository, private val isRefreshing: MutableState<Boolean>, private val tipeList: MutableState<List<String>>,
    private val searchInput: MutableState<String>, private val selectedTipe: MutableState<String?>, private val operatorList: MutableState<List<String>>,
    private val mopulList: MutableState<List<MoPulPricelistModel>>, private val selectedIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedOperator.value = operator
        scope.launch { muatUlangMopul(mopulRepo, isRefreshing, tipeList, searchInput, selectedTipe, operatorList, selectedOperator, mopulList, selectedIndex) }
    }
}

/** Lepas saringan operator: semua produk tipe terpilih tampil lagi. */
internal class DeactivateOperatorFilterAction(
    private val selectedOperator: MutableState<String?>, private val scope: CoroutineScope,
    private val mopulRepo: MopulPrepaidRepository, private val isRefreshing: MutableState<Boolean>, private val tipeList: MutableState<List<String>>,
    private val searchInput: MutableState<String>, private val selectedTipe: MutableState<String?>, private val operatorList: MutableState<List<String>>,
    private val mopulList: MutableState<List<MoPulPricelistModel>>, private val selectedIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedOperator.value = null
        scope.launch { muatUlangMopul(mopulRepo, isRefreshing, tipeList, searchInput, selectedTipe, operatorList, selectedOperator, mopulList, selectedIndex) }
    }
}

/**
 * Pencari harga PPOB prabayar: kata kunci, chip tipe ([TopTipeChips]), tombol operator
 * ([CariMopulPriceOperatorItems]) dan daftar produk ([CariMopulPriceMopulItems]); klik produk
 * memanggil [onItemClick]. [refreshKey] berubah (mis. setelah daftar harga dimuat ulang) = muat ulang.
 */
@Composable
fun CariMopulPrice(mopulRepo: MopulPrepaidRepository, onItemClick: (MoPulPricelistModel) -> Unit, refreshKey: Any? = null) {
    val scope = rememberCoroutineScope()
    val searchInput = remember { mutableStateOf("") }
    val selectedTipe = remember { mutableStateOf<String?>(null) }
    val tipeList = remember { mutableStateOf(emptyList<String>()) }
    val operatorList = remember { mutableStateOf(emptyList<String>()) }
    val selectedOperator = remember { mutableStateOf<String?>(null) }
    val mopulList = remember { mutableStateOf(emptyList<MoPulPricelistModel>()) }
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val isRefreshing = remember { mutableStateOf(false) }

    LaunchedEffect(searchInput.value, selectedTipe.value, refreshKey) {
        muatUlangMopul(mopulRepo, isRefreshing, tipeList, searchInput, selectedTipe, operatorList, selectedOperator, mopulList, selectedIndex)
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(
            value = searchInput.value,
            onValueChange = { searchInput.value = it },
            placeholder = { ComposableSingletonsCariMopulPriceKt.lambda1.invoke(currentComposer, 0) },
            leadingIcon = { ComposableSingletonsCariMopulPriceKt.lambda2.invoke(currentComposer, 0) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        TopTipeChips(
            tipeList = tipeList.value, selectedTipe = selectedTipe.value.orEmpty(), scope = scope, mopulRepo = mopulRepo,
            searchInput = searchInput.value, selectedIndex = -1,
            // Klik chip yang sudah terpilih melepasnya: semua tipe tampil lagi.
            onSelectTipe = { selectedTipe.value = if (selectedTipe.value == it) null else it },
            onSetTipeList = { tipeList.value = it }, onSetIsRefreshing = { isRefreshing.value = it },
            onSetOperatorList = { operatorList.value = it }, onSetSelectedOperator = { selectedOperator.value = it.ifEmpty { null } },
            onSetMopulList = { mopulList.value = it }, onSetSelectedIndex = { selectedIndex.intValue = it },
        )
        if (operatorList.value.isNotEmpty()) {
            val tombol = CariMopulPriceOperatorItems(
                operatorList.value, scope, mopulRepo, selectedOperator, isRefreshing, tipeList, searchInput, selectedTipe,
                operatorList, mopulList, selectedIndex,
            )
            LazyRow(contentPadding = PaddingValues(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(operatorList.value.size) { tombol(this, it) }
            }
        }
        val daftar = mopulList.value
        if (daftar.isEmpty() && !isRefreshing.value) Text("Tidak ada produk.", Modifier.padding(8.dp))
        val baris = CariMopulPriceMopulItems(daftar, onItemClick, selectedIndex, mopulList)
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 300.dp)) {
            items(daftar.size, key = CariMopulPriceKey({ _, m -> m.id }, daftar), contentType = CariMopulPriceNoContentType(daftar)) { baris(this, it) }
        }
    }
}
