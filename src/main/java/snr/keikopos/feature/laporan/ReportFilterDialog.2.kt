package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.laporan.pajak.ProfilPajak

/**
 * This checks only the digit shape, so "2024-13-45" still counts as a full date.
 */
private val POLA_TANGGAL_PENUH = Regex("\\d{4}-\\d{2}-\\d{2}")

/**
 * Menjaga rentang tanggal laporan tetap valid: "Dari" tidak boleh melewati "Sampai".
 * Kalau terbalik, sisi lainnya disesuaikan mengikuti sisi yang diubah.
 *
 * @param ubahDari true = sisi yang diubah "Dari" (Sampai mengikuti), false = yang diubah "Sampai"
 *                 (Dari mengikuti). Jam lama pada sisi yang mengikuti dipertahankan.
 */
fun selaraskanRentangTanggal(
    dariBaru: String,
    sampaiBaru: String,
    ubahDari: Boolean
): Pair<String, String> {
    // Only the date part is compared, and string order equals date order because the format is
    // zero-padded year-month-day. For example, "2024-03-05 08:00" vs "2024-02-28" gives
    // "2024-03-05" > "2024-02-28". Equal dates pass unchanged even when Dari's time is later than
    // Sampai's.
    val d = dariBaru.take(10)
    val s = sampaiBaru.take(10)
    // Kalau salah satu format belum lengkap, jangan coba-coba sesuaikan —
    // cukup terima apa adanya.
    if (!tanggalPenuh(d) || !tanggalPenuh(s)) return dariBaru to sampaiBaru

    // Sudah konsisten? Biarkan apa adanya, termasuk komponen jam/menit/detik-nya.
    if (d <= s) return dariBaru to sampaiBaru

    // Dari > Sampai. Bawa sisi lainnya mengikuti, dengan jam lama disalin persis.
    val sufiksDari = if (dariBaru.length > 10) dariBaru.substring(10) else ""
    // Everything after the first 10 characters counts as the time suffix, such as " 17:00". A
    // date-only value has an empty suffix, so the adjusted side stays date-only.
    val sufiksSampai = if (sampaiBaru.length > 10) sampaiBaru.substring(10) else ""
    // Example with ubahDari = true: Dari "2024-03-05 08:00" and Sampai "2024-02-28 17:00" give
    // Sampai "2024-03-05 17:00". With ubahDari = false, Dari becomes "2024-02-28 08:00".
    return if (ubahDari) {
        dariBaru to (d + sufiksSampai)  // Sampai ikut Dari yang dipilih
    } else {
        (s + sufiksDari) to sampaiBaru  // Dari ikut Sampai yang dipilih
    }
}

/**
 * matches() needs the whole string to fit the pattern, so partly typed values like "2024-3" fail.
 * The range is then left untouched while the user is still typing.
 */
private fun tanggalPenuh(nilai: String): Boolean = nilai.matches(POLA_TANGGAL_PENUH)

/**
 * Each setter writes MutableState.value, so Compose readers of that state recompose.
 */
private fun getSearchResults(searchResults: MutableState<List<BarangUnitEntity>>): List<BarangUnitEntity> { return searchResults.value }
private fun setSearchResults(searchResults: MutableState<List<BarangUnitEntity>>, value: List<BarangUnitEntity>) { searchResults.value = value }

private fun getSearchedLimit(searchedLimit: MutableState<Int>): Int { return searchedLimit.value }
private fun setSearchedLimit(searchedLimit: MutableState<Int>, value: Int) { searchedLimit.value = value }

private fun getPerTahun(perTahun: MutableState<Boolean>): Boolean { return perTahun.value }
private fun setPerTahun(perTahun: MutableState<Boolean>, value: Boolean) { perTahun.value = value }

private fun getSelectedYear(selectedYear: MutableState<String>): String { return selectedYear.value }
private fun setSelectedYear(selectedYear: MutableState<String>, value: String) { selectedYear.value = value }

private fun getSelectedBulan(selectedBulan: MutableState<String>): String { return selectedBulan.value }
private fun setSelectedBulan(selectedBulan: MutableState<String>, value: String) { selectedBulan.value = value }

private fun getSelectedPeriod(selectedPeriod: MutableState<String>): String { return selectedPeriod.value }
private fun setSelectedPeriod(selectedPeriod: MutableState<String>, value: String) { selectedPeriod.value = value }

private fun getSelectedUnitLabel(selectedUnitLabel: MutableState<String>): String { return selectedUnitLabel.value }
private fun setSelectedUnitLabel(selectedUnitLabel: MutableState<String>, value: String) { selectedUnitLabel.value = value }

private fun getAkunOptions(akunOptions: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> { return akunOptions.value }
private fun setAkunOptions(akunOptions: MutableState<List<Pair<String, String>>>, value: List<Pair<String, String>>) { akunOptions.value = value }

private fun getUserOptions(userOptions: MutableState<List<UserEntity>>): List<UserEntity> { return userOptions.value }
private fun setUserOptions(userOptions: MutableState<List<UserEntity>>, value: List<UserEntity>) { userOptions.value = value }

private fun getTipeCustomerOptions(tipeCustomerOptions: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> { return tipeCustomerOptions.value }
private fun setTipeCustomerOptions(tipeCustomerOptions: MutableState<List<Pair<String, String>>>, value: List<Pair<String, String>>) { tipeCustomerOptions.value = value }

private fun getNoDoOptions(noDoOptions: MutableState<List<String>>): List<String> { return noDoOptions.value }
private fun setNoDoOptions(noDoOptions: MutableState<List<String>>, value: List<String>) { noDoOptions.value = value }

private fun getSelectedComparison(selectedComparison: MutableState<String>): String { return selectedComparison.value }
private fun setSelectedComparison(selectedComparison: MutableState<String>, value: String) { selectedComparison.value = value }

private fun getShowSupplierSearch(showSupplierSearch: MutableState<Boolean>): Boolean { return showSupplierSearch.value }
private fun setShowSupplierSearch(showSupplierSearch: MutableState<Boolean>, value: Boolean) { showSupplierSearch.value = value }

private fun getShowCustomerSearch(showCustomerSearch: MutableState<Boolean>): Boolean { return showCustomerSearch.value }
private fun setShowCustomerSearch(showCustomerSearch: MutableState<Boolean>, value: Boolean) { showCustomerSearch.value = value }

private fun getShowBarangSearch(showBarangSearch: MutableState<Boolean>): Boolean { return showBarangSearch.value }
private fun setShowBarangSearch(showBarangSearch: MutableState<Boolean>, value: Boolean) { showBarangSearch.value = value }

private fun getShowUnitSearch(showUnitSearch: MutableState<Boolean>): Boolean { return showUnitSearch.value }
private fun setShowUnitSearch(showUnitSearch: MutableState<Boolean>, value: Boolean) { showUnitSearch.value = value }

private fun getUnitSearchQuery(unitSearchQuery: MutableState<String>): String { return unitSearchQuery.value }
private fun setUnitSearchQuery(unitSearchQuery: MutableState<String>, value: String) { unitSearchQuery.value = value }

private fun getUnitSearchMode(unitSearchMode: MutableState<String>): String { return unitSearchMode.value }
private fun setUnitSearchMode(unitSearchMode: MutableState<String>, value: String) { unitSearchMode.value = value }

/**
 * These take a read-only State, so there is no matching setter.
 */
private fun getJenisOptions(jenisOptions: State<List<JenisEntity>>): List<JenisEntity> { return jenisOptions.value }
private fun getLokasiOptions(lokasiOptions: State<List<LokasiEntity>>): List<LokasiEntity> { return lokasiOptions.value }

private fun ignoreBoolean(value: Boolean) {}
private fun ignoreString(value: String) {}
private fun ignoreProfilPajak(value: ProfilPajak) {}
