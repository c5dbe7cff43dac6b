package snr.keikopos.feature.help

import snr.keikopos.feature.help.items.akuntansiSection
import snr.keikopos.feature.help.items.laporanSection
import snr.keikopos.feature.help.items.masterDataSection
import snr.keikopos.feature.help.items.produksiSection
import snr.keikopos.feature.help.items.quickStartSection
import snr.keikopos.feature.help.items.tipsSection
import snr.keikopos.feature.help.items.toolsSection
import snr.keikopos.feature.help.items.transaksiSection
import snr.keikopos.feature.help.items.workflowSection

/**
 * Data lengkap panduan bantuan untuk SolleRo.
 */
object HelpData {

    // ===========================================================================
    // DAFTAR SEMUA BAGIAN BANTUAN
    // ===========================================================================
    fun getAllSections(): List<HelpSection> = listOf(
        quickStartSection(),
        workflowSection(),
        transaksiSection(),
        masterDataSection(),
        laporanSection(),
        akuntansiSection(),
        produksiSection(),
        toolsSection(),
        tipsSection()
    )

    // ===========================================================================
    // PENCARIAN BANTUAN
    // ===========================================================================
    fun findSection(keyword: String): HelpSection? {
        // Matching is case-insensitive via lowercase(); an empty keyword matches the first section
        // because every string contains "".
        val lowerKeyword = keyword.lowercase()
        // getAllSections() rebuilds every section on each call, so findItem walks the full list up
        // to three times.
        return getAllSections().find { section ->
            section.title.lowercase().contains(lowerKeyword) ||
            section.description.lowercase().contains(lowerKeyword) ||
            section.items.any { item -> item.title.lowercase().contains(lowerKeyword) }
        }
    }

    /**
     * Three passes in priority order: exact title, title substring, then description substring.
     * Within a pass the first match in section order wins, so an exact title in a later section
     * beats a substring in an earlier one.
     */
    fun findItem(keyword: String): Pair<HelpSection, HelpItem>? {
        val lowerKeyword = keyword.lowercase()
        // Cari exact match dulu, lalu contains. HANYA judul item.
        for (section in getAllSections()) {
            section.items.forEach { item ->
                if (item.title.lowercase() == lowerKeyword) return section to item
            }
        }
        for (section in getAllSections()) {
            section.items.forEach { item ->
                if (item.title.lowercase().contains(lowerKeyword)) return section to item
            }
        }
        // HANYA fallback: cari HANYA di DESKRIPSI item (bukan steps/tips/dll)
        for (section in getAllSections()) {
            section.items.forEach { item ->
                if (item.description.lowercase().contains(lowerKeyword)) return section to item
            }
        }
        return null
    }

    /**
     * Mencari keyword di seluruh bank data help.
     * 1. Coba nama item -> Item
     * 2. Coba nama section -> Section
     */
    private val warnedKeywords = mutableSetOf<String>()

    /**
     * The second element is a HelpItem when an item matched and the section itself when only a
     * section matched, so callers must check its type. Null means neither matched.
     */
    fun resolveKeyword(keyword: String): Pair<HelpSection, Any>? {
        // LANGKAH 1: Cari item berdasarkan JUDUL saja
        findItem(keyword)?.let { return it }

        // LANGKAH 2: Cari section berdasarkan NAMA saja
        findSection(keyword)?.let { return it to it }

        // Fallback dengan warning — keyword TIDAK DITEMUKAN di HelpData.
        // Warning dicetak HANYA SEKALI per keyword agar tidak spam.
        val lowerKeyword = keyword.lowercase()
        // add() returns false once a lowercased keyword is recorded, so each keyword warns once
        // per process; keywords differing only in case share one warning. The set only grows and
        // is not synchronized.
        if (warnedKeywords.add(lowerKeyword)) {
            println(
                "[HelpData] PERINGATAN: keyword help '$keyword' tidak ditemukan di HelpData. " +
                    "Cek HelpButton(keyword=...) apakah cocok dengan judul item di feature/help/items/*.kt"
            )
        }

        return null
    }

    /**
     * Cari semua item Help yang mengandung [query] di judul/deskripsi/step/tips/troubleshooting/fields.
     */
    fun searchHelp(query: String): List<Pair<HelpSection, HelpItem>> {
        val results = mutableListOf<Pair<HelpSection, HelpItem>>()
        val lowerQuery = query.lowercase()

        for (section in getAllSections()) {
            for (item in section.items) {
                // Notes, warnings, shortcuts and related are not searched. An item appears at most
                // once, in section order.
                if (item.title.lowercase().contains(lowerQuery) ||
                    item.description.lowercase().contains(lowerQuery) ||
                    item.steps.any { it.lowercase().contains(lowerQuery) } ||
                    item.tips.any { it.lowercase().contains(lowerQuery) } ||
                    item.troubleshooting.any { it.lowercase().contains(lowerQuery) } ||
                    item.fields.any { (field, desc) ->
                        field.lowercase().contains(lowerQuery) ||
                        desc.lowercase().contains(lowerQuery)
                    }
                ) {
                    results.add(section to item)
                }
            }
        }

        // Empty when nothing matches; an empty query returns every item.
        return results
    }
}
