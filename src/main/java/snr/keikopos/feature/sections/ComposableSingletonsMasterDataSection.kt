/*
 * Maps each master-data, accounting, production and PPOB tab to a composable lambda that renders
 * that tab's screen. Every lambda receives a tab id from its caller, remembers an onBack callback
 * keyed to that id, and passes it to the screen, so going back calls DocTabs.closeScreen on that
 * same id. The lambdas are vals in an object, so each is created once and the same instance can be
 * handed to DocTabs as tab content. The device entry also lets its screen open a service-ticket
 * tab, reusing the serviceTicket lambda as that tab's content.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.feature.akuntansi.coa.CoAScreen
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.master.BiayaScreen
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.feature.master.DeviceScreen
import snr.keikopos.feature.master.EDCScreen
import snr.keikopos.feature.master.HakAksesScreen
import snr.keikopos.feature.master.JenisScreen
import snr.keikopos.feature.master.LokasiScreen
import snr.keikopos.feature.master.MejaScreen
import snr.keikopos.feature.master.MekanikScreen
import snr.keikopos.feature.master.PerusahaanScreen
import snr.keikopos.feature.master.SupplierScreen
import snr.keikopos.feature.master.UserScreen
import snr.keikopos.feature.master.WarrantyScreen
import snr.keikopos.feature.master.karyawan.KaryawanScreen
import snr.keikopos.feature.ppob.PpobHargaScreen
import snr.keikopos.feature.produksi.BOMScreen
import snr.keikopos.feature.produksi.RekananScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.service_ticket.ServiceTicketScreen

/**
 * Singleton screen content lambdas for the master data tabs.
 * Each takes the tab id and closes that tab when the screen goes back.
 */
object ComposableSingletonsMasterDataSection {
    /**
     * Keying remember on tabId keeps one onBack instance across recompositions for the same tab,
     * so BarangScreen is not handed a new lambda each time. If the lambda is later invoked with
     * another id, say "A" then "B", the key changes and the new callback closes "B" rather than
     * "A".
     */
    internal val barang: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        BarangScreen(onBack = onBack)
    }
    /**
     * Held as a named val so that device can pass this exact lambda to DocTabs.openScreen as the
     * content of a ticket tab.
     */
    internal val serviceTicket: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        ServiceTicketScreen(onBack = onBack)
    }
    /**
     * Wires two callbacks: onBack closes this device tab, while onNavigateToTicket opens a
     * separate service-ticket tab and does not close this one.
     */
    internal val device: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        val onNavigateToTicket = remember { {
            // The enclosing remember has no key because this callback uses only the fixed strings
            // "TiketServis" and "Tiket Servis" and the serviceTicket lambda, none of which depend
            // on tabId.
            DocTabs.openScreen("TiketServis", "Tiket Servis", content = serviceTicket)
        } }
        DeviceScreen(onBack = onBack, onNavigateToTicket = onNavigateToTicket)
    }
    internal val mekanik: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        MekanikScreen(onBack = onBack)
    }
    internal val karyawan: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        KaryawanScreen(onBack = onBack)
    }
    internal val warranty: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        WarrantyScreen(onBack = onBack)
    }
    internal val jenis: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        JenisScreen(onBack = onBack)
    }
    internal val customer: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        CustomerScreen(onBack = onBack)
    }
    internal val supplier: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        SupplierScreen(onBack = onBack)
    }
    internal val user: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        UserScreen(onBack = onBack)
    }
    internal val hakAkses: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        HakAksesScreen(onBack = onBack)
    }
    internal val edc: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        EDCScreen(onBack = onBack)
    }
    internal val biaya: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        BiayaScreen(onBack = onBack)
    }
    internal val perusahaan: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        PerusahaanScreen(onBack = onBack)
    }
    internal val lokasi: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        LokasiScreen(onBack = onBack)
    }
    /**
     * The accounting screens use the same pattern as the master-data entries above, where the tab
     * id is used only to close the tab.
     */
    internal val coa: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        CoAScreen(onBack = onBack)
    }
    internal val connectedAccount: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        ConnectedAccountScreen(onBack = onBack)
    }
    /**
     * The production screens follow the same pattern, with no callback other than onBack.
     */
    internal val bom: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        BOMScreen(onBack = onBack)
    }
    internal val rekanan: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        RekananScreen(onBack = onBack)
    }
    internal val meja: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        MejaScreen(onBack = onBack)
    }
    /**
     * As in every entry except device, onBack is the only argument passed, so the only navigation
     * this entry gives PpobHargaScreen is closing its own tab.
     */
    internal val ppobHarga: @Composable (String) -> Unit = { tabId ->
        val onBack = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        PpobHargaScreen(onBack = onBack)
    }
}
