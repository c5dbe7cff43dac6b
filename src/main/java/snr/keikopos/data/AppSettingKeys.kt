/*
 * Gathers the string names of the app's configuration entries into one object, grouped by area
 * with banner comments. Each member is a compile-time String constant, so callers share one
 * spelling per setting. The string value, not the constant name, identifies the setting, and the
 * values mix PascalCase, camelCase and snake_case.
 */
package snr.keikopos.data

/**
 * Kode-kode kunci konfigurasi aplikasi.
 */
object AppSettingKeys {

    // ── Session / Identitas Pengguna ──────────────────────────────────────────
    const val UID            = "UID"
    /**
     * USER_ID ("userId") and UID ("UID") have different strings, so they name two distinct
     * settings even though both concern the user.
     */
    const val USER_ID        = "userId"
    const val USER_NAME      = "user_name"
    const val LEVEL          = "level"

    // ── Lisensi Master ────────────────────────────────────────────────────────
    const val MU_EMAIL       = "muEmail"
    /**
     * Every value in this object is distinct, and that must hold: two constants sharing one string
     * would read and write the same setting.
     */
    const val MU_PASSWORD    = "muPassword"
    const val MU_REGISTERED  = "muRegistered"
    const val MU_EXPIRED     = "muExpired"
    const val MU_TYPE        = "muType"
    const val MU_ID          = "muId"
    const val MU_NAMA        = "muNama"
    /**
     * NAPER's string is "naPer", which differs from the constant name in letter case.
     */
    const val NAPER          = "naPer"

    // ── Remember-Me ───────────────────────────────────────────────────────────
    const val IS_REMEMBER_ME_MASTER  = "isRememberMeMaster"
    /**
     * The remembered username and password sit beside two separate IS_ flags, one for master and
     * one for user, so each login kind has its own toggle.
     */
    const val REMEMBERED_USERNAME   = "rememberedUserName"
    const val REMEMBERED_PASSWORD   = "rememberedPassword"
    const val IS_REMEMBER_ME_USER   = "isRememberMeUser"

    // ── Token / Autentikasi ───────────────────────────────────────────────────
    const val KEIKO_TOKEN    = "keiko_token"
    /**
     * KEIKO_TOKEN and JWT_TOKEN are distinct keys, so the two tokens are kept under separate
     * entries.
     */
    const val JWT_TOKEN      = "jwt_token"

    // ── Antarmuka ─────────────────────────────────────────────────────────────
    const val THEME_OPTION   = "theme_option"
    const val PRIMARY_COLOR  = "primary_color"

    // ── Terminal / Lokasi ─────────────────────────────────────────────────────
    const val TERMINAL_ID    = "Terminal_ID"
    /**
     * "Lokasi" and "Terminal_ID" are capitalised, unlike the snake_case strings in later groups,
     * so any hand-typed copy must keep that exact spelling.
     */
    const val LOKASI         = "Lokasi"
    /** Status stok awal tenant: TERBUKA (boleh diisi di master barang) atau TERKUNCI. */
    const val STOK_AWAL_STATUS = "stok_awal_status"

    // ── Printer ───────────────────────────────────────────────────────────────
    const val PRINTER_NAME          = "PrinterType"
    /**
     * PRINTER_NAME maps to the string "PrinterType", not "PrinterName", so a search of stored
     * settings must look for that string; PRINTER_WIDTH uses snake_case instead.
     */
    const val PRINTER_WIDTH       = "printer_width"
    const val KITCHEN_PRINTER_NAME  = "KitchenPrinterName"
    const val KITCHEN_LF            = "kitchen_lf"
    const val FAKTUR_PRINTER_NAME   = "FakturPrinterName"
    /**
     * BARCODE_PRINTER_NAME likewise maps to "BarcodePrinterType", while its width and label-size
     * siblings use snake_case strings.
     */
    const val BARCODE_PRINTER_NAME       = "BarcodePrinterType"
    const val BARCODE_PRINTER_WIDTH      = "barcode_printer_width"
    const val BARCODE_LABEL_SIZE         = "barcode_label_size"

    // ── Pengaturan Fitur ──────────────────────────────────────────────────────
    const val MANUAL_PRICE       = "ManualPrice"
    /**
     * The feature keys in this group use PascalCase strings such as "FlexiblePrice".
     */
    const val FLEXIBLE_PRICE     = "FlexiblePrice"
    const val AUTO_QTY           = "AutoQty"
    const val AUTO_SATUAN        = "AutoSatuan"
    const val AUTO_DISC          = "AutoDisc"
    const val BUKA_MALAM         = "BukaMalam"

    // ── Kapabilitas Printer ───────────────────────────────────────────────────
    const val PRINTER_SUPPORT_RAW      = "PrinterSupportRaw"
    const val PRINTER_SUPPORT_BITMAP   = "PrinterSupportBitmap"
    const val PRINTER_SUPPORT_AUTOCUT  = "PrinterSupportAutocut"

    // ── Upsell / Flag Produk ──────────────────────────────────────────────────
    const val PULSA_UPSELL       = "pulsaUpsell"
    /**
     * Each upsell string is a lowercase product word followed by "Upsell", so another product flag
     * fits by adding one constant in the same form.
     */
    const val POSTPAID_UPSELL    = "postpaidUpsell"
    const val PLN_UPSELL         = "plnUpsell"
    const val ETOLL_UPSELL       = "etollUpsell"
    const val DATA_UPSELL        = "dataUpsell"
    const val GAME_UPSELL        = "gameUpsell"
    const val VOUCHER_UPSELL     = "voucherUpsell"
    const val PGN_UPSELL         = "pgnUpsell"
    const val EMETERAI_UPSELL    = "emeteraiUpsell"
    const val OTHER_UPSELL       = "otherUpsell"

    // ── IAK / OCR ─────────────────────────────────────────────────────────────
    const val IAK_PHONE          = "iak_phone"
    const val IAK_API_KEY        = "iak_api_key"
    const val OCR_API_KEY  = "ocr_api_key"
    const val OCR_MODEL    = "ocr_model"
    const val OCR_PROVIDERS = "ocr_providers"
    const val OCR_BASE_URL  = "ocr_base_url"

    // ── Kustomisasi Nota ──────────────────────────────────────────────────────
    const val STORE_NAME          = "store_name"
    const val STORE_ADDRESS       = "store_address"
    const val STORE_PHONE         = "store_phone"
    const val STORE_NPWP          = "store_npwp"
    const val RECEIPT_FORMAT      = "receipt_format"

    // ── Pengaturan Medium Text Printer ────────────────────────────────────────
    const val MEDIUM_CPL          = "medium_cpl"
    /**
     * The medium and wartel groups mirror each other: CPL, name length, IPP and LF each get one
     * key per group, and the group name serves as the string prefix.
     */
    const val MEDIUM_LENNAMA      = "medium_len_nama"
    const val MEDIUM_IPP          = "medium_ipp"
    const val MEDIUM_LF           = "medium_lf"

    // ── Pengaturan Wartel Printer ─────────────────────────────────────────────
    const val WARTEL_CPL          = "wartel_cpl"
    const val WARTEL_LENNAMA      = "wartel_len_nama"
    const val WARTEL_IPP          = "wartel_ipp"
    const val WARTEL_LF           = "wartel_lf"

    // ── Teks Nota / Pajak ─────────────────────────────────────────────────────
    const val PROMO_TEXT          = "promo_text"
    const val KREDIT_NOTA_TITLE   = "kredit_nota_title"
    const val PPN_FLAG            = "ppn_flag"

    // ── Sync ──────────────────────────────────────────────────────────────────
    const val OPERATION_MODE      = "operation_mode"
    /**
     * LOCAL_SERVER_IP and CLOUD_SERVER_URL are separate entries, so both addresses can be stored
     * side by side, apart from OPERATION_MODE.
     */
    const val LOCAL_SERVER_IP     = "local_server_ip"
    const val CLOUD_SERVER_URL    = "cloud_server_url"
    const val DEVICE_ID           = "device_id"

    // ── Hardware identity ────────────────────────────────────────────────────────
    const val HARDWARE_ID              = "hardware_id"

    // ── Feature toggles ─────────────────────────────────────────────────────────────
    const val SUPPORT_CASH_DRAWER          = "support_cash_drawer"
    /**
     * CASH_DRAWER_OPEN_WITHOUT_PRINT is distinct from SUPPORT_CASH_DRAWER, so the two settings are
     * kept apart.
     */
    const val CASH_DRAWER_OPEN_WITHOUT_PRINT = "cash_drawer_open_without_print"
    const val SUPPORT_POLE_DISPLAY         = "support_pole_display"
    const val POLE_DISPLAY_COM_PORT        = "pole_display_com_port"

    // ── Poin ─────────────────────────────────────────────────────────────────────────
    const val POINT_KONVERSI       = "point_konversi"

    // ── Supervisor ─────────────────────────────────────────────────────────
    const val VOID_SUPERVISOR_LIMIT = "void_supervisor_limit"
    const val ENABLE_DEBUG_LOG     = "enable_debug_log"
    const val STYLE_VARIANT       = "style_variant"

    // ── Tampilan / Dashboard ─────────────────────────────────────────────────────────
    const val HIDE_VERSI_APPS         = "hide_versi_aplikasi_lainnya"
    /**
     * HIDE_VERSI_APPS maps to "hide_versi_aplikasi_lainnya", a longer string than the constant
     * name suggests.
     */
    const val DASHBOARD_TRANSAKSI_EXPANDED = "dashboard_transaksi_expanded"
    const val DASHBOARD_STOK_EXPANDED      = "dashboard_stok_expanded"
    const val DASHBOARD_UNIT_EXPANDED      = "dashboard_unit_expanded"
    const val DASHBOARD_BATCH_EXPANDED     = "dashboard_batch_expanded"
    /**
     * The other keys in this group end in "_expanded"; SUPPRESS_SMALL_WARNING is the only one
     * without that suffix.
     */
    const val SUPPRESS_SMALL_WARNING = "suppress_small_warning"
    const val PPOB_EXPANDED   = "ppob_expanded"
    const val CUSTOMER_INFO_EXPANDED = "customer_info_expanded"

}
