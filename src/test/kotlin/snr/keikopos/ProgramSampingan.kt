package snr.keikopos

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import stubs.ftp.FtpStubServer

/** Keluaran satu program sampingan: apa yang ia cetak ke stdout dan stderr. */
class Keluaran(val out: String, val err: String)

/** Jalankan `main` kelas [kelas] seperti perintah README (`java -cp … KELAS ARGS`), tangkap cetakannya. */
fun jalankanMain(kelas: String, vararg args: String): Keluaran {
    val out = ByteArrayOutputStream()
    val err = ByteArrayOutputStream()
    val (lamaOut, lamaErr) = System.out to System.err
    System.setOut(PrintStream(out, true, Charsets.UTF_8))
    System.setErr(PrintStream(err, true, Charsets.UTF_8))
    try {
        Class.forName(kelas).getMethod("main", Array<String>::class.java).invoke(null, arrayOf(*args))
    } finally {
        System.setOut(lamaOut)
        System.setErr(lamaErr)
    }
    return Keluaran(out.toString(Charsets.UTF_8), err.toString(Charsets.UTF_8)).also { print(it.out); System.err.print(it.err) }
}

/**
 * Server FTP pengganti di port 21 pada alamat loopback sendiri (127.0.0.x), karena pengunggah
 * selalu memakai port FTP; user `rilis`/`rahasia`, home di folder sementara.
 */
fun ftpLokal(): FtpStubServer {
    val alamat = "127.0.0.${(2..250).random()}"
    return FtpStubServer(alamat, Files.createTempDirectory("ftp-home").toFile(), "rilis", "rahasia").start()
}

/** Folder rilis lokal: `config.xml` dan satu jar komponen di `app/`. */
fun folderRilis(): File = Files.createTempDirectory("rilis").toFile().also {
    File(it, "config.xml").writeText("<configuration/>")
    File(it, "app").mkdirs()
    File(it, "app/composeApp-jvm-2.0.jar").writeBytes(ByteArray(3000) { i -> i.toByte() })
}
