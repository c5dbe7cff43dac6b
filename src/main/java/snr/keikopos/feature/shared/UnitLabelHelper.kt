package snr.keikopos.feature.shared

import androidx.compose.runtime.Composable
import snr.keikopos.LocalSessionManager

/**
 * Helper object untuk menentukan label istilah benda berdasarkan tipe usaha.
 * 
 * Dynamic Terminology - UI menyesuaikan dengan jenis bisnis:
 * - ELEKTRONIK → IMEI, Garansi
 * - F&B → Porsi  
 * - BENGKEL → Unit
 */
object UnitLabelHelper {
    
    /**
     * Mendapatkan label unit berdasarkan tipe usaha saat ini.
     * 
     * @return Label yang sesuai (IMEI, Porsi, Unit, dll)
     */
    @Composable
    fun getUnitLabel(): String {
        val sessionManager = LocalSessionManager.current
        // A null currentPerusahaan becomes "", which every overload below maps to its else branch.
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        return getUnitLabel(tipeUsaha)
    }
    
    /**
     * Mendapatkan label unit untuk tipe usaha yang diberikan.
     */
    fun getUnitLabel(tipeUsaha: String): String {
        // uppercase() makes matching case-insensitive, so "elektronik" and "Elektronik" both give
        // "IMEI". A missing company arrives as "" and falls to else, giving "Unit".
        return when (tipeUsaha.uppercase()) {
            "ELEKTRONIK" -> "IMEI"
            "F&B" -> "Porsi"
            "BENGKEL" -> "Unit"
            "MANUFAKTUR" -> "Unit"
            "APOTEK" -> "Batch"
            else -> "Unit"
        }
    }
    
    /**
     * Label untuk konteks scanning.
     */
    @Composable
    fun getScanLabel(): String {
        val sessionManager = LocalSessionManager.current
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        return getScanLabel(tipeUsaha)
    }
    
    /**
     * Label scanning untuk tipe usaha yang diberikan.
     */
    fun getScanLabel(tipeUsaha: String): String {
        // BENGKEL and APOTEK get their own scan labels, but MANUFAKTUR has no branch here and gets
        // the generic "Scan Barcode", unlike getUnitLabel.
        return when (tipeUsaha.uppercase()) {
            "ELEKTRONIK" -> "Scan IMEI"
            "F&B" -> "Scan Barcode"
            "BENGKEL" -> "Scan Plat/ID"
            "APOTEK" -> "Scan Batch"
            else -> "Scan Barcode"
        }
    }
    
    /**
     * Label untuk list/inventory.
     */
    @Composable
    fun getListTitle(): String {
        val sessionManager = LocalSessionManager.current
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        return getListTitle(tipeUsaha)
    }
    
    /**
     * Judul list untuk tipe usaha yang diberikan.
     */
    fun getListTitle(tipeUsaha: String): String {
        return when (tipeUsaha.uppercase()) {
            "ELEKTRONIK" -> "Daftar IMEI"
            "F&B" -> "Daftar Menu"
            "BENGKEL" -> "Daftar Unit"
            "APOTEK" -> "Daftar Batch"
            else -> "Daftar Unit"
        }
    }
    
    /**
     * Status options berdasarkan tipe usaha.
     */
    @Composable
    fun getStatusOptions(): List<String> {
        val sessionManager = LocalSessionManager.current
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        return getStatusOptions(tipeUsaha)
    }
    
    /**
     * Status options untuk tipe usaha yang diberikan.
     */
    fun getStatusOptions(tipeUsaha: String): List<String> {
        // The else list covers every unmatched type, including "" and MANUFAKTUR. Callers should
        // treat the strings as exact values, because each type uses a different set, e.g.
        // "TERJUAL" exists for ELEKTRONIK but not for APOTEK.
        return when (tipeUsaha.uppercase()) {
            "ELEKTRONIK" -> listOf("BARU", "BEKAS", "SERVICE", "TERJUAL")
            "F&B" -> listOf("TERSEDIA", "HABIS", "TERJUAL")
            "BENGKEL" -> listOf("DITERIMA", "DIPROSES", "SELESAI")
            "APOTEK" -> listOf("AKTIF", "EXPIRED", "HABIS")
            else -> listOf("TERSEDIA", "WIP", "TERJUAL", "HABIS")
        }
    }
    
    /**
     * Apakah perlu menampilkan field warna.
     */
    @Composable
    fun showWarna(): Boolean {
        // These three checks each read the session separately but share one rule: only ELEKTRONIK,
        // matched case-insensitively, shows warna, kondisi and garansi.
        val sessionManager = LocalSessionManager.current
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        return tipeUsaha.uppercase() == "ELEKTRONIK"
    }
    
    /**
     * Apakah perlu menampilkan field kondisi.
     */
    @Composable
    fun showKondisi(): Boolean {
        val sessionManager = LocalSessionManager.current
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        return tipeUsaha.uppercase() == "ELEKTRONIK"
    }
    
    /**
     * Apakah perlu menampilkan field garansi.
     */
    @Composable
    fun showGaransi(): Boolean {
        val sessionManager = LocalSessionManager.current
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        return tipeUsaha.uppercase() == "ELEKTRONIK"
    }
    
    /**
     * Apakah perlu menampilkan field kode produksi.
     */
    @Composable
    fun showKodeProduksi(): Boolean {
        val sessionManager = LocalSessionManager.current
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
        
        // Unlike the other checks, a blank tipeUsaha turns this on, so a session with no
        // currentPerusahaan shows the production-code field and hides warna, kondisi and garansi.
        return tipeUsaha.uppercase() == "RETAIL" || tipeUsaha.isBlank()
    }
}
