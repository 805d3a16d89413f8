/*
 * Prepares a cache file and a FileProvider Uri for the camera to write a parcel photo into, then
 * turns that capture into a base64 JPEG of at most MAX_BYTES. Callers call newTarget, hand the Uri
 * to the camera, then pass the same File to jpegBase64, which deletes it whether or not encoding
 * succeeds. Size is reduced first by lowering JPEG quality in compress, then by shrinking the
 * bitmap.
 */
package com.example.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Gestion de la photo du colis prise avec l'appareil photo.
 *
 * Le fichier est préparé dans le cache (comme pour [IdPhotoCapture]), relu, compressé en JPEG
 * puis encodé en base64 ; il est effacé une fois lu.
 */
object ParcelPhoto {

    private const val TAG = "ParcelPhoto"

    /** Poids maximal du JPEG envoyé. */
    const val MAX_BYTES = 900_000

    /**
     * Prépare un fichier caméra dans le cache + son [Uri] FileProvider. Un ancien fichier du
     * même nom est supprimé.
     */
    fun newTarget(context: Context, kind: String): Pair<File, Uri> {
        val dir = File(context.cacheDir, "id_captures").apply { mkdirs() }
        val file = File(dir, "colis_${kind.lowercase()}.jpg")
        // Removing an earlier capture of the same kind stops a leftover photo from being read if
        // the camera writes nothing.
        if (file.exists()) file.delete()
        val uri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", file,
        )
        return file to uri
    }

    /** Photo de la caméra en JPEG base64 (sans retour à la ligne) ou null si elle est
     *  illisible, trop lourde ou trop petite — le fichier est effacé une fois décodé. */
    fun jpegBase64(file: File): String? {
        var bitmap = IdPhotoCapture.decodeForOcr(file) ?: return null
        try {
            var bytes = compress(bitmap)
            var downscales = 0
            // Trop lourd même en basse qualité : on réduit l'image de 25 % (4 fois au plus).
            while (bytes.size > MAX_BYTES && downscales < 4) {
                // Each pass keeps 75% of each side, so a 4000 px width becomes 3000, 2250, 1687,
                // then 1265; coerceAtLeast keeps each side at one pixel or more.
                val scaled = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * 0.75).toInt().coerceAtLeast(1),
                    (bitmap.height * 0.75).toInt().coerceAtLeast(1),
                    true,
                )
                // The scaled result can be the same object when the size does not change, so the
                // source is recycled only when a new bitmap was made.
                if (scaled != bitmap) bitmap.recycle()
                bitmap = scaled
                bytes = compress(bitmap)
                downscales++
            }
            // A JPEG under 1,000 bytes is rejected as too small to be a usable photo.
            if (bytes.size > MAX_BYTES || bytes.size < 1_000) return null
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e(TAG, "photo du colis illisible", e)
            return null
        } finally {
            bitmap.recycle()
            file.delete()
        }
    }

    /** JPEG de qualité 85, puis 70, 55, 40 tant qu'il dépasse [MAX_BYTES]. */
    private fun compress(bitmap: Bitmap): ByteArray {
        var quality = 85
        var bytes: ByteArray
        // Qualities 85, 70, 55 and 40 are tried in turn; after 40 the quality drops to 25 and the
        // loop ends even if the JPEG is still too large.
        do {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            quality -= 15
        } while (bytes.size > MAX_BYTES && quality >= 40)
        return bytes
    }
}
