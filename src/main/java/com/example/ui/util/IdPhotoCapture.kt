/*
 * Prepares one fixed cache file and its content URI for a camera capture, then decodes that file
 * for text recognition. newCaptureTarget runs before the capture so the previous photo is gone.
 * decodeForOcr then reads only the image bounds, takes a power-of-two sample size from
 * sampleSizeFor, decodes, and rotates the result according to the EXIF tag via applyExifRotation.
 * Every capture reuses the same file, so only one photo is kept at a time.
 */
package com.example.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.File
import kotlin.math.max

/**
 * La photo de la pièce d'identité est écrite dans un fichier de cache/id_captures exposé
 * via un FileProvider, puis décodée à une résolution adaptée à la reconnaissance optique
 * de caractères (OCR).
 */
object IdPhotoCapture {

    private const val TAG = "IdPhotoCapture"

    /** Longueur du grand côté cible lorsque la photo capturée est réduite pour l'OCR. */
    private const val TARGET_LONG_EDGE = 1600

    /**
     * Crée un fichier cache vide et son URI FileProvider pour recevoir la photo capturée.
     * Le fichier est écrasé à chaque nouvelle capture.
     */
    fun newCaptureTarget(context: Context): Pair<File, Uri> {
        val dir = File(context.cacheDir, "id_captures").apply { mkdirs() }
        val file = File(dir, "id_capture.jpg")
        // If a capture writes nothing, no file is left behind, so decodeForOcr returns null
        // instead of the old image.
        if (file.exists()) file.delete()
        // The authority must match the FileProvider the app declares, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            file
        )
        return file to uri
    }

    /**
     * Décode [file] à une résolution adaptée à l'OCR : d'abord les bornes uniquement (sans coût),
     * puis un échantillonnage suffisant pour qu'un côté reste ≥ [TARGET_LONG_EDGE] (on ne
     * sur-échantillonne jamais une photo capturée déjà en basse résolution), puis une rotation
     * basée sur l'orientation EXIF.
     *
     * Retourne null si le fichier est absent, vide ou illisible.
     */
    fun decodeForOcr(file: File): Bitmap? {
        if (!file.exists() || file.length() == 0L) return null
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. If the header can't be read they are -1, the loop in sampleSizeFor
            // never runs, and the sample stays 1.
            BitmapFactory.decodeFile(file.absolutePath, bounds)

            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSizeFor(max(bounds.outWidth, bounds.outHeight), TARGET_LONG_EDGE)
            }
            val sampled = BitmapFactory.decodeFile(file.absolutePath, options) ?: return null
            applyExifRotation(file, sampled)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to decode captured ID photo", e)
            null
        }
    }

    /**
     * Plus grande puissance de deux telle que le grand côté échantillonné reste supérieur ou
     * égal à [targetLongEdge], sans jamais sur-échantillonner une entrée déjà plus petite que
     * la cible.
     */
    private fun sampleSizeFor(sourceLongEdge: Int, targetLongEdge: Int): Int {
        var sample = 1
        var edge = sourceLongEdge
        // Halving stops before the edge would drop below the target. A 4000 edge goes to 2000 and
        // then stops, giving a sample of 2; a 1200 edge keeps a sample of 1.
        while (edge / 2 >= targetLongEdge) {
            edge /= 2
            sample *= 2
        }
        return sample
    }

    private fun applyExifRotation(file: File, bitmap: Bitmap): Bitmap {
        val orientation = try {
            ExifInterface(file.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }

        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees == 0f) return bitmap

        val matrix = Matrix().apply { postRotate(degrees) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // createBitmap can return the same instance, so the source is recycled only when a new
        // rotated bitmap was made.
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }
}
