/*
 * Holds the routing rules for sales-order list rows and the status-to-colour and status-to-icon
 * mappings. It also holds thin App-prefixed composables that forward to the project's Custom
 * components. routeSalesOrderDaftar decides where a row click goes. aksiSalesOrderTersedia then
 * uses that result to decide whether the row is clickable at all. The row itself is built by
 * sisipkanCommonItemDaftar, which returns a CommonItemDaftar; its Render must be called to draw
 * it.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.formatDateStringRegional
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.repository.JualOrderRepository
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.statusRona

/** Daftar Sales Order: pemilih SO OPEN (keranjang penjualan) atau kelola semua SO. */
enum class SalesOrderListMode { PICK_OPEN, MANAGE }

/** Ke mana klik baris SO mengarah. */
enum class SalesOrderDestination { FAKTURKAN, ENTRI_ORDER, DETAIL_ONLY }

/**
 * Routing compares these values exactly, while the colour and icon mappings upper-case the status
 * first. So "open" is OPEN for colour and icon but not for routing.
 */
const val ORDER_STATUS_OPEN = "OPEN"
const val ORDER_STATUS_BATAL = "BATAL"

/**
 * SO OPEN yang belum punya nota siap difakturkan; yang sudah jadi nota dibuka di halaman Sales Order
 * (hanya dilihat); yang batal hanya tampil di daftar.
 */
fun routeSalesOrderDaftar(order: JualOrderHeadEntity): SalesOrderDestination = when {
    // An OPEN order with no noTrx goes to FAKTURKAN. An OPEN order with a noTrx goes to
    // ENTRI_ORDER, and so does any status other than OPEN or BATAL. For example, an OPEN order
    // already turned into a note opens for viewing instead of invoicing.
    order.status == ORDER_STATUS_OPEN && order.noTrx == null -> SalesOrderDestination.FAKTURKAN
    // BATAL goes to DETAIL_ONLY, so its row is clickable only when a pick action applies.
    order.status == ORDER_STATUS_BATAL -> SalesOrderDestination.DETAIL_ONLY
    else -> SalesOrderDestination.ENTRI_ORDER
}

/** Baris bisa diklik bila tujuannya berbuat sesuatu, atau aksi pilih berlaku. */
fun aksiSalesOrderTersedia(destinasi: SalesOrderDestination, aksiPilih: Boolean): Boolean =
    destinasi != SalesOrderDestination.DETAIL_ONLY || aksiPilih

/**
 * OPEN borrows the PROSES tone and BATAL its own. Every other status, including blank, gets the
 * SELESAI tone.
 */
fun salesOrderStatusColor(status: String): Color = when (status.uppercase()) {
    ORDER_STATUS_OPEN -> statusRona("PROSES").ink
    ORDER_STATUS_BATAL -> statusRona(ORDER_STATUS_BATAL).ink
    else -> statusRona("SELESAI").ink
}

/**
 * Uses the same case-insensitive grouping as salesOrderStatusColor: hourglass for OPEN, cancel for
 * BATAL, check mark for everything else.
 */
fun salesOrderStatusIcon(status: String): ImageVector = when (status.uppercase()) {
    ORDER_STATUS_OPEN -> Icons.Default.HourglassEmpty
    ORDER_STATUS_BATAL -> Icons.Default.Cancel
    else -> Icons.Default.CheckCircle
}

/** Tabel sales order tidak menyimpan foto, jadi baris memakai ikon. */
fun JualOrderHeadEntity.fotoThumbPath(): String? = null

/** Jumlah qty (satuan dasar) baris order, dari pemuatan daftar terakhir. */
fun JualOrderHeadEntity.jumlahQtyOrder(): Double = JualOrderRepository.qtyPerOrder[noOrder] ?: 0.0

/**
 * Quantities use the same thousand-separator formatting as other numbers.
 */
fun Double.formatQty(): String = formatThousandSeparator(this)

fun String.formatTanggal(): String = formatDateStringRegional(this)

/**
 * Shared icon aliases so list screens refer to icons through one set of names.
 */
object AppIcons {
    val SEARCH: ImageVector = Icons.Default.Search
    val FILTER_OFF: ImageVector = Icons.Default.FilterAltOff
    val ADD: ImageVector = Icons.Default.Add
    val INVOICE: ImageVector = Icons.Default.Receipt
}

/**
 * Chooses between the filled button (PRIMARY) and the outlined button (SECONDARY) in
 * AppCompactButton.
 */
enum class AppButtonVariant { PRIMARY, SECONDARY }

/**
 * A search-style text field.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    errorText: String? = null,
    isError: Boolean = false,
) {
    // The placeholder is always "Cari...". Supporting text shows only when isError is true and
    // errorText is not blank. The leading icon is decorative and has no content description.
    CustomInput(
        value = value, onValueChange = onValueChange, modifier = modifier, placeholder = "Cari...",
        supportingText = errorText?.takeIf { isError && it.isNotBlank() },
        leadingIcon = leadingIcon?.let { ikon -> { Icon(ikon, contentDescription = null) } },
    )
}

@Composable
fun AppCompactDropdown(value: String, options: List<String>, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    // Forwards straight to CustomExposedDropdown with no label.
    CustomExposedDropdown(value = value, options = options, onValueChange = onSelect, modifier = modifier)
}

@Composable
fun AppInlineDateField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // The placeholder only hints at the date format; the typed text is passed on unchecked.
    CustomInput(value = value, onValueChange = onValueChange, modifier = modifier, placeholder = "yyyy-MM-dd")
}

@Composable
fun AppCompactButton(text: String, onClick: () -> Unit, variant: AppButtonVariant, icon: ImageVector? = null) {
    // PRIMARY draws a filled button sized to its content, and anything else draws an outlined one.
    if (variant == AppButtonVariant.PRIMARY) CustomButton(text, onClick, icon = icon, fillMaxWidth = false)
    else CustomOutlinedButton(text, onClick, icon = icon)
}

@Composable
fun AppSecondaryButton(text: String, icon: ImageVector? = null, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The icon goes before the click handler in the parameter list, so callers usually pass the
    // handler by name.
    CustomOutlinedButton(text, onClick, modifier = modifier, icon = icon)
}

@Composable
fun AppTextButton(
    text: String,
    onClick: () -> Unit,
    color: Color,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.SemiBold,
) {
    // A text-only button drawn in labelSmall type with the given colour and weight.
    TextButton(onClick = onClick, modifier = modifier) {
        Text(text, color = color, fontWeight = fontWeight, style = MaterialTheme.typography.labelSmall)
    }
}

/** Panel muka ERP: kartu permukaan selebar induknya. */
@Composable
fun PanelWajahErp(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Wraps the content in the shared surface card.
    CommonSurfaceCard(modifier = modifier) { content() }
}

/** Gambar dari berkas lokal [url]; bila tidak terbaca, ikon [iconKey]. */
@Composable
fun AppAsyncImage(
    url: String,
    contentDescription: String?,
    contentScale: ContentScale,
    modifier: Modifier = Modifier,
    iconKey: ImageVector,
    iconAlpha: Float = 1f,
) {
    // Keyed on url, so the file is read and decoded again only when the path changes. Any failure,
    // such as a missing or undecodable file, gives null.
    val gambar = remember(url) {
        runCatching { org.jetbrains.skia.Image.makeFromEncoded(File(url).readBytes()).toComposeImageBitmap() }.getOrNull()
    }
    // iconAlpha is applied only to the fallback icon, never to a loaded image.
    if (gambar != null) Image(gambar, contentDescription, modifier, contentScale = contentScale)
    else Icon(iconKey, contentDescription, modifier.alpha(iconAlpha))
}

@Composable
fun StatusBadge(label: String, containerColor: Color, contentColor: Color, icon: ImageVector? = null, compact: Boolean = false) {
    // Compact mode narrows the horizontal padding from 8 dp to 4 dp.
    Row(
        Modifier.background(containerColor, RoundedCornerShape(4.dp)).padding(horizontal = if (compact) 4.dp else 8.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is tinted with the text colour and shrinks from 16 dp to 12 dp in compact mode.
        icon?.let { Icon(it, contentDescription = null, tint = contentColor, modifier = Modifier.size(if (compact) 12.dp else 16.dp)) }
        Text(label, color = contentColor, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
    }
}

/**
 * DIALOG is the only value, so the divider check in Render always passes.
 */
enum class DividerType { DIALOG }

/** Satu baris daftar: klik = [onKlik], tekan lama = [onAksiTambahan], garis pemisah di bawah. */
class CommonItemDaftar(
    private val bisaDipilih: Boolean,
    private val isDipilih: Boolean,
    private val separatorType: DividerType,
    private val modifier: Modifier,
    private val onKlik: () -> Unit,
    private val onAksiTambahan: () -> Unit,
    private val content: @Composable () -> Unit,
) {
    /**
     * When bisaDipilih is false, both the click and the long-click are disabled. A selected row
     * gets the primaryContainer background.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun Render() {
        Column(modifier) {
            Box(
                Modifier.fillMaxWidth()
                    .background(if (isDipilih) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                    .combinedClickable(enabled = bisaDipilih, onClick = onKlik, onLongClick = onAksiTambahan),
            ) { content() }
            // A softened outline-coloured divider drawn under the row.
            if (separatorType == DividerType.DIALOG) HorizontalDivider(color = garisLembut(MaterialTheme.colorScheme.outline))
        }
    }
}

/**
 * Only builds the object. Nothing is drawn until the caller invokes Render inside a composable.
 */
fun sisipkanCommonItemDaftar(
    bisaDipilih: Boolean,
    isDipilih: Boolean,
    separatorType: DividerType,
    modifier: Modifier = Modifier,
    onKlik: () -> Unit,
    onAksiTambahan: () -> Unit,
    content: @Composable () -> Unit,
): CommonItemDaftar = CommonItemDaftar(bisaDipilih, isDipilih, separatorType, modifier, onKlik, onAksiTambahan, content)
