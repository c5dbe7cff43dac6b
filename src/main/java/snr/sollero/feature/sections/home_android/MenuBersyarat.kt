/*
 * Groups seventeen menu names as compile-time string constants in an internal object, visible only
 * within its module. Because they are const, each use is inlined as the literal, so changing a
 * value here needs recompiling its users.
 */
package snr.sollero.feature.sections.home_android

internal object MenuBersyarat {
    const val MEJA = "Meja"
    const val RESERVASI = "Reservasi"
    const val TIKET_SERVIS = "Tiket Servis"
    const val DIAGNOSTIK = "Diagnostik"
    const val RIWAYAT_SERVIS = "Riwayat Servis"
    const val DASHBOARD_SERVIS = "Dashboard Servis"
    const val REMINDER_SERVIS = "Reminder Servis"
    const val RESEP = "Resep"
    const val UANG_MUKA_SUPPLIER = "Uang Muka Supplier"
    const val EXPEDISI = "Expedisi"
    const val BILYET_GIRO = "Bilyet Giro"
    const val TRANSFER = "Transfer"
    const val DEVICE = "Device"
    const val MEKANIK = "Mekanik"
    const val GARANSI = "Garansi"
    const val BOM = "BOM"
    const val SPK = "SPK"
}
