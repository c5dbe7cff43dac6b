package snr.keikopos.feature.master

import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission

/** Izin aksi master menurut level akses kasir yang login. */
object CommonAuth {
    /** Menghapus garansi: level kasir berhak atas master Garansi ("Warranty"). */
    fun canDeleteWarranty(): Boolean = SessionManager.getInstance().currentHakAkses?.hasPermission("Warranty") == true
}
