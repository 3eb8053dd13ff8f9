/*
 * Cuts the subject out of a bitmap with one shared ML Kit subject segmenter, built once with
 * foreground bitmap and confidence mask output and a single-thread executor. Callers get the
 * result in one of three ways: by awaiting a suspend function, through direct task listeners, or
 * through a main-dispatcher coroutine that wraps the suspend function and reports to a callback. A
 * separate pixel pass makes near-black pixels transparent.
 */
package com.dalladex.passportphotomaker.CustomPassport

import android.graphics.Bitmap
import android.graphics.Color
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ImageSegmentationHelper {

    // MLKit's options for background removal
    private val options = SubjectSegmenterOptions.Builder()
        .enableForegroundConfidenceMask()
        .enableForegroundBitmap()
        .setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor())
        .build()

    // MLKit's segmenter
    private val segmenter: SubjectSegmenter = SubjectSegmentation.getClient(options)

    // Function to get the foreground bitmap with background removed
    suspend fun getResult(image: Bitmap): Bitmap = suspendCoroutine { continuation ->
        val image = InputImage.fromBitmap(image, 0)

        // Only one listener fires per task, so the continuation is resumed exactly once. A success
        // without a foreground bitmap is turned into an exception, so awaiting callers never
        // receive null.
        segmenter.process(image)
            .addOnSuccessListener { segmentationResult ->
                segmentationResult.foregroundBitmap?.let { bitmap ->
                    continuation.resume(bitmap)
                } ?: continuation.resumeWithException(NullPointerException("Foreground bitmap is null"))
            }
            .addOnFailureListener { e ->
                continuation.resumeWithException(e)
            }
    }

    /**
     * Unlike getResult, a missing foreground bitmap reaches onSuccess as null, so implementations
     * must check for it.
     */
    fun getResultAsync(image: Bitmap, callback: ImageSegmentationCallback) {
        val image = InputImage.fromBitmap(image, 0)

        segmenter.process(image)
            .addOnSuccessListener { segmentationResult ->
                callback.onSuccess(segmentationResult.foregroundBitmap)
            }
            .addOnFailureListener { e ->
                callback.onFailure(e)
            }
    }

    interface ImageSegmentationCallback {
        fun onSuccess(bitmap: Bitmap?)
        fun onFailure(e: Exception?)
    }

    fun getResultWithCallback(image: Bitmap, callback: ImageSegmentationCallback) {
        // Callbacks run on the main thread. The job lives in GlobalScope, so it is not cancelled
        // with any caller's lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = getResult(image)
                callback.onSuccess(result)
            } catch (e: Exception) {
                // This receives segmenter failures and also the null-foreground exception thrown
                // by getResult.
                callback.onFailure(e)
            }
        }
    }

    fun removeBlackBackground(bitmap: Bitmap): Bitmap {
        // Make a mutable ARGB_8888 copy of the bitmap
        val width = bitmap.width
        val height = bitmap.height
        // The work is done on a mutable copy, so the input bitmap is left unchanged.
        val transparentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

        // Iterate over all pixels
        for (x in 0 until width) {
            for (y in 0 until height) {
                // Each pixel is read and written one call at a time, so the cost grows with width
                // times height.
                val pixel = transparentBitmap.getPixel(x, y)

                // Get RGB values of the pixel
                val red = Color.red(pixel)
                val green = Color.green(pixel)
                val blue = Color.blue(pixel)

                // Threshold for black color
                val threshold = 10

                // Check if the pixel is black
                if (red < threshold && green < threshold && blue < threshold) {
                    // Set the pixel to transparent
                    transparentBitmap.setPixel(x, y, Color.TRANSPARENT)
                }
            }
        }

        return transparentBitmap
    }

}
