package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.models.UsersModel

internal class UserNameComparator : Comparator<UsersModel> {
    /**
     * Case-insensitive by lowercasing, so "budi" and "Budi" compare as equal.
     */
    override fun compare(a: UsersModel, b: UsersModel): Int = compareValues(a.userName.lowercase(), b.userName.lowercase())
}
