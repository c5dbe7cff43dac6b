package snr.keikopos.security

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Token lisensi bertanda tangan dari layanan lisensi: JWT RS256 (header.payload.signature) yang
 * diverifikasi dengan kunci publik penerbit (`/license-public-key.der` di class path, X.509 DER).
 * Sah hanya bila tanda tangannya cocok, `email` di payload sama dengan [email], dan `exp` (detik
 * epoch) belum lewat. Tanpa kunci publik penerbit tidak ada token yang sah.
 */
fun isSignedLicenseTokenValid(token: String, email: String): Boolean {
    val bagian = token.trim().split('.')
    if (bagian.size != 3) return false
    val kunciDer = object {}.javaClass.getResourceAsStream("/license-public-key.der")?.use { it.readBytes() }
        ?: return false
    return runCatching {
        val kunci = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(kunciDer))
        val verifikasi = Signature.getInstance("SHA256withRSA").apply {
            initVerify(kunci)
            update("${bagian[0]}.${bagian[1]}".toByteArray())
        }
        val url = Base64.getUrlDecoder()
        if (!verifikasi.verify(url.decode(bagian[2]))) return false
        val payload = Json.parseToJsonElement(String(url.decode(bagian[1]))).jsonObject
        val emailToken = payload["email"]?.jsonPrimitive?.content
        val exp = payload["exp"]?.jsonPrimitive?.content?.toLongOrNull() ?: return false
        emailToken.equals(email.trim(), ignoreCase = true) && exp * 1000 > System.currentTimeMillis()
    }.getOrDefault(false)
}
