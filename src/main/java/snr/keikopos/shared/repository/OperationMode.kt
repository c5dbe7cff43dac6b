package snr.keikopos.shared.repository

/** Dari mana repository mengambil dan ke mana mengirim data. */
enum class OperationMode {
    /** Semua data lokal di mesin ini. */
    STAND_ALONE,

    /** Satu mesin menjadi host LAN (server :8080), mesin lain kliennya. */
    LOCAL_LAN,

    /** Data disinkronkan ke server awan. */
    CLOUD_VPS,
}
