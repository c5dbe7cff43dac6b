/*
 * Computes where work windows go on screen. With one order and a POS rectangle of positive size,
 * the window takes the POS bounds clamped into the screen. Otherwise windows tile a grid of up to
 * three rows filling the area right of the POS window or screen centre.
 */
package snr.keikopos.desktop

import java.awt.Rectangle
import kotlin.math.max
import kotlin.math.min

/** Ukuran minimal jendela kerja. */
const val MIN_LEBAR_JENDELA = 900
const val MIN_TINGGI_JENDELA = 320
const val MAKS_BARIS = 3

fun harusFokuskanJendelaKerja(
    jumlahTerbuka: Int,
    jendelaBisaDifokuskan: Boolean,
): Boolean = jumlahTerbuka > 0 && jendelaBisaDifokuskan

fun hitungTileJendelaKerja(
    urutan: Int,
    jumlah: Int,
    induk: Rectangle?,
    layar: Rectangle,
): PenempatanJendela {
    // Clamping stops a zero count or out-of-range index from dividing by zero or landing outside
    // the grid.
    val n = jumlah.coerceAtLeast(1)
    val i = urutan.coerceIn(0, n - 1)

    // Satu order: menetap di posisi jendela POS, dibatasi ke dalam layar.
    if (n == 1 && induk != null && induk.width > 0 && induk.height > 0) {
        val lebar = min(induk.width, layar.width)
        val tinggi = min(induk.height, layar.height)
        return PenempatanJendela(
            x = induk.x.coerceIn(layar.x, max(layar.x, layar.x + layar.width - lebar)),
            y = induk.y.coerceIn(layar.y, max(layar.y, layar.y + layar.height - tinggi)),
            width = lebar,
            height = tinggi,
        )
    }

    val barisMaksTinggi = max(1, layar.height / MIN_TINGGI_JENDELA)
    val baris = min(n, min(MAKS_BARIS, barisMaksTinggi))
    // Columns round up: a 1080-pixel-high screen allows 3 rows, so 4 windows need 2 columns.
    val kolom = (n + baris - 1) / baris

    // Area jendela baru dimulai di kanan POS atau di tengah layar, mana yang lebih kanan.
    val tengahLayar = layar.x + layar.width / 2
    val kananInduk = induk?.let { it.x + it.width } ?: tengahLayar
    // Moves the start left so each column can reach the minimum width: on a 1920-wide screen with
    // 2 columns, 960 becomes 120.
    val xKerja = max(tengahLayar, kananInduk)
        .coerceAtMost(layar.x + layar.width - kolom * MIN_LEBAR_JENDELA)
        .coerceIn(layar.x, layar.x + layar.width)

    val lebarKerja = layar.x + layar.width - xKerja
    val lebar = max(1, lebarKerja / kolom)
    val tinggi = max(1, layar.height / baris)

    // Windows fill row by row; index 3 of 4 lands at column 1, row 1, so x is 1020 and y is 360.
    val kol = i % kolom
    val bar = i / kolom
    return PenempatanJendela(
        x = (xKerja + kol * lebar).coerceIn(layar.x, max(layar.x, layar.x + layar.width - lebar)),
        y = (layar.y + bar * tinggi).coerceIn(layar.y, max(layar.y, layar.y + layar.height - tinggi)),
        width = min(lebar, layar.width),
        height = min(tinggi, layar.height),
    )
}
