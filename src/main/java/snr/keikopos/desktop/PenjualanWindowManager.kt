package snr.keikopos.desktop

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf

/** Jendela kerja Penjualan yang terbuka, dan apakah keranjang masing-masing berisi. */
object PenjualanWindowManager {
    private var nextId = 1
    val openWindowIds = mutableStateListOf<Int>()

    /** Jumlah baris keranjang per jendela; diisi jendelanya sendiri. */
    val isiKeranjang = mutableStateMapOf<Int, Int>()

    fun openWindow(): Int = nextId++.also { openWindowIds.add(it) }

    fun closeWindow(windowId: Int) {
        openWindowIds.remove(windowId)
        isiKeranjang.remove(windowId)
    }

    /** Ada jendela Penjualan yang keranjangnya belum kosong. */
    fun adaKeranjangBerisi(): Boolean = openWindowIds.any { (isiKeranjang[it] ?: 0) > 0 }

    fun tutupSemua() {
        openWindowIds.toList().forEach(::closeWindow)
    }
}
