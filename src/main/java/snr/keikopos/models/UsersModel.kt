/*
 * Maps cashier and operator accounts between the serializable model and the user entity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.UserEntity

/** Akun kasir/operator tenant. */
@Serializable
data class UsersModel(
    val id: String,
    val userId: String,
    val userName: String,
    val password: String,
    val level: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * A null level is stored as an empty string, and the final 1 fills an entity slot the model lacks.
 */
fun UsersModel.toEntity(): UserEntity =
    UserEntity(id, userId, userName, password, level ?: "", rowVersion, isDeleted, 1)

fun UserEntity.toModel(): UsersModel =
    UsersModel(id, userId, userName, password, level, rowVersion, isDeleted)
