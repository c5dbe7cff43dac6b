/*
 * Builds an update4j configuration from a local folder and writes it out as XML. Each regular file
 * under the folder, at any depth, becomes one entry whose path is relative to that folder. The
 * entries are downloaded from the base URI and placed under the app folder of the user's working
 * directory.
 */
package snr.keikopos

import java.nio.file.Files
import java.nio.file.Paths
import java.util.stream.Collectors

import org.update4j.Configuration
import org.update4j.FileMetadata

/**
 * Arguments are positional (folder, output file, base URI), and any missing one takes its default.
 */
fun main(args: Array<String>) {
    val folderPath = args.getOrNull(0) ?: "app"
    val outputPath = args.getOrNull(1) ?: "config.xml"
    val baseUri = args.getOrNull(2) ?: "https://updates.example/share/updater/sollero/"

    val appPath = Paths.get(folderPath)
    if (!Files.exists(appPath)) {
        println("Directory not found: $folderPath")
        return
    }

    val builder = Configuration.builder()
        .baseUri(baseUri)
        .basePath("\${user.dir}/app") // Memberitahu update4j di mana file disimpan di komputer pengguna

    val files = Files.walk(appPath)
        .filter { Files.isRegularFile(it) }
        .map { path ->
            val relativePath = appPath.relativize(path).toString().replace("\\", "/")
            FileMetadata.readFrom(path)
                .path(relativePath)
        }
        .collect(Collectors.toList())

    val config = builder.files(files).build()

    Files.newBufferedWriter(Paths.get(outputPath)).use {
        config.write(it)
    }

    println("Berhasil generate $outputPath dari folder $folderPath")
    println("Langkah selanjutnya:")
    println("1. Unggah isi folder '$folderPath' ke server Anda di folder 'updates/app/'")
    println("2. Unggah '$outputPath' ke server Anda di folder 'updates/'")
}
