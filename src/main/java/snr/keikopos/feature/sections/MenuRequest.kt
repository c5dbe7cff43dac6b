package snr.keikopos.feature.sections

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState

/**
 * Menyampaikan permintaan "buka menu X di dalam pusat ini" antar-layar.
 */
object MenuRequest {
    data class Request(val section: NavigationItem, val title: String)

    /**
     * Backed by Compose state, so screens reading it recompose when a request is set or cleared;
     * only one request is held, and a newer one replaces it.
     */
    var pending: Request? by mutableStateOf(null)
        private set

    fun open(section: NavigationItem, title: String) {
        // Set before switching sections so the target screen already sees the request when it
        // first composes.
        pending = Request(section, title)
        AppState.setSelectedNavigationItem(section)
        // Bila tab dokumen aktif, kembali ke tampilan jelajah bagian.
        if (DocTabs.isEnabled) DocTabs.browseSection()
    }

    /** Ambil judul menu yang diminta untuk [section] lalu hapus permintaannya. */
    fun ambil(section: NavigationItem): String? {
        val p = pending
        // A request for another section is left pending, not consumed.
        return if (p != null && p.section == section) {
            pending = null
            p.title
        } else {
            null
        }
    }

    /** Buka bagian ini — kosongkan sisa permintaan menu. */
    fun bukaBagian(section: NavigationItem) {
        // Clearing first stops a stale menu request from reopening a menu on plain section entry.
        pending = null
        AppState.setSelectedNavigationItem(section)
        if (DocTabs.isEnabled) DocTabs.browseSection()
    }

    /** Baca permintaan menu yang sedang menggantung untuk [section] TANPA
     *  menghapusnya. */
    fun intip(section: NavigationItem): String? =
        pending?.takeIf { it.section == section }?.title

    /** Hapus (tanpa membuka menu apa pun) permintaan yang masih
     *  tertinggal untuk [section]. */
    fun bersihkan(section: NavigationItem) {
        // Leaves requests addressed to other sections untouched.
        if (pending?.section == section) pending = null
    }
}
