package snr.keikopos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.runComposeUiTest
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertTrue
import snr.keikopos.db.getDatabasePath

@OptIn(ExperimentalTestApi::class)
class AppStartTest {
    init {
        TestHome.pakai()
    }

    @Test
    fun appOpensOnMasterLoginAndCreatesTheLocalDatabase() = runComposeUiTest {
        setContent { App() }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Login Master")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Email").assertExists()
        onNodeWithText("Masuk").assertExists()
        assertTrue(File(getDatabasePath()).exists(), "DB bawaan dibuat saat aplikasi pertama dibuka")
    }
}

/** Folder home sementara untuk satu JVM tes, supaya data pengguna asli tidak tersentuh. */
object TestHome {
    private val folder: File by lazy {
        // The same tenant hook startApp() installs: settings follow the open tenant database.
        snr.keikopos.data.AppSettingService.pemasokTenant = { snr.keikopos.db.DatabaseHelper.pemilikDb }
        Files.createTempDirectory("keikopos-test").toFile().also { System.setProperty("user.home", it.absolutePath) }
    }

    fun pakai(): File = folder
}
