/*
 * Checks the rules behind login. A tenant reads machine-level settings until it removes or pins
 * its own, and an unreadable or past expiry date counts as expired. A token is rejected without
 * the issuer's key, and a permission is found only by its exact key in the stored JSON list. The
 * settings test swaps AppSettingService's static hooks and restores them in finally, so later
 * tests see the same tenant routing that TestHome installed.
 */
package snr.keikopos.data

import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import snr.keikopos.TestHome
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.security.LicenseExpiryGate
import snr.keikopos.security.isSignedLicenseTokenValid

/** Aturan yang dipegang login: setelan per tenant, gerbang masa aktif, token lisensi, izin. */
class SesiDanLisensiTest {
    init {
        TestHome.pakai()
    }

    @Test
    fun aTenantInheritsMachineSettingsButNeverAValueItRemoved() {
        val svc = AppSettingService()
        val pemasok = AppSettingService.pemasokTenant
        // pemasokTenant and tenantPaksa are shared static state, so both are reset in finally even
        // if an assertion fails.
        try {
            // No tenant database open: writes go to the machine.
            AppSettingService.pemasokTenant = { null }
            AppSettingService.tenantPaksa = null
            svc.setItem("uji_warisan", "mesin")
            AppSettingService.tenantPaksa = "a@toko.test"
            assertEquals("mesin", svc.getItem("uji_warisan"))
            // Writing null for the tenant hides the machine value instead of falling back to it,
            // as the next assertion requires.
            svc.setItem("uji_warisan", null)
            assertNull(svc.getItem("uji_warisan"), "a value the tenant removed must not come back from the machine")
            AppSettingService.tenantPaksa = "b@toko.test"
            // After this call, the last assertion shows that tenant b keeps reading "mesin" even
            // though the machine value later becomes "baru".
            svc.kunciSetelanGlobalKe("b@toko.test")
            AppSettingService.tenantPaksa = null
            svc.setItem("uji_warisan", "baru")
            assertEquals("mesin", svc.getItemTenant("b@toko.test", "uji_warisan"))
        } finally {
            AppSettingService.tenantPaksa = null
            AppSettingService.pemasokTenant = pemasok
        }
    }

    @Test
    fun anUnreadableOrPastExpiryDateCountsAsExpired() {
        val hariIni = LocalDate.of(2026, 12, 14)
        // The cases are null, empty, unparseable and the day before today. All four must count as
        // expired.
        listOf(null, "", "bukan tanggal", "2026-12-13").forEach {
            assertTrue(LicenseExpiryGate.periksa(it, hariIni).kedaluwarsa, "'$it' must be expired")
        }
        // An expiry on the same calendar day, even late that day, still counts as active.
        assertFalse(LicenseExpiryGate.periksa("2026-12-14 23:59:59", hariIni).kedaluwarsa)
    }

    @Test
    fun noLicenceTokenIsValidWithoutTheIssuersKey() {
        // The string only has the three-part shape of a signed token. Without the issuer's key it
        // must not validate for any email.
        assertFalse(isSignedLicenseTokenValid("eyJhbGciOiJSUzI1NiJ9.eyJlbWFpbCI6ImFAYi5jIiwiZXhwIjo5OTk5OTk5OTk5fQ.c2ln", "a@b.c"))
    }

    @Test
    fun permissionsAreMatchedByWholeKey() {
        // Permissions are stored as a JSON array of strings. "LPenjualan" and "Penjualan" are
        // separate keys.
        val hak = HakAksesEntity("Kasir", "Kasir", "[\"Penjualan\", \"LPenjualan\"]")
        assertTrue(hak.hasPermission("Penjualan"))
        assertFalse(hak.hasPermission("Pembelian"))
        // A null permission list grants nothing.
        assertFalse(HakAksesEntity("X", "X", null).hasPermission("Penjualan"))
    }
}
