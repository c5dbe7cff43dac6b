package snr.keikopos.feature.master

import androidx.compose.runtime.Composable

/** Pemilih berkas gambar: fungsi yang membuka dialog pilih, lalu [onResult] path salinannya (null = batal). */
@Composable
expect fun rememberImagePickerLauncher(onResult: (String?) -> Unit): () -> Unit
