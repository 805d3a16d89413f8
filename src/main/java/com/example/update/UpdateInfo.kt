/*
 * A newer build offered by the backend: its version, where to download it and what it brings.
 */
package com.example.update

data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val downloadUrl: String,
    val notes: String?,
)
