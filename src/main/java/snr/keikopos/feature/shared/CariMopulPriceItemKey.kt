package snr.keikopos.feature.shared
