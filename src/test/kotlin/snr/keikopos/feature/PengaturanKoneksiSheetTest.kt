package snr.keikopos.feature

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import snr.keikopos.data.SessionManager
import snr.keikopos.services.BaseUrl
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class PengaturanKoneksiSheetTest {
    @Test
    fun savesTheModeAndTheLanServerAddress() = runComposeUiTest {
        tenantBaru()
        val sm = SessionManager.getInstance()
        setContent { PengaturanKoneksiSheet(sessionManager = sm, onDismiss = {}) }
        // The mode control starts out showing STAND_ALONE, and clicking it reveals the other
        // modes.
        onNodeWithText("STAND_ALONE").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("LOCAL_LAN")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("LOCAL_LAN").performClick()
        onNodeWithText("IP Server Lokal").performTextInput("192.168.1.200")
        onNodeWithText("Simpan Mode & IP").performClick()
        waitForIdle()
        assertEquals("LOCAL_LAN", sm.operationMode)
        assertEquals("192.168.1.200", sm.localServerIp)
        assertEquals("http://192.168.1.200:8080", BaseUrl.ROOT_URL)
        onNodeWithText("Tersimpan: mode = LOCAL_LAN, IP = 192.168.1.200 • URL: http://192.168.1.200:8080").assertExists()
        // Other tests reach the session through the same SessionManager.getInstance() call. The
        // mode and IP are therefore put back to stand-alone with an empty IP for the tests that
        // follow.
        sm.operationMode = "STAND_ALONE"
        sm.localServerIp = ""
    }
}
