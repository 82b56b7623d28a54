// Stand-in for Firebase ML Vision's text recognition, by Debian's tesseract (its TSV output).
package com.google.firebase.ml.vision.text

import android.graphics.*
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.File

class FirebaseVisionText(val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val boundingBox: Rect) {
        val cornerPoints = boundingBox.run { arrayOf(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom)) }
    }
}

class FirebaseVisionTextRecognizer {
    /**
     * Unlike Firebase, where the returned task completes later off the calling thread, this runs
     * tesseract and finishes recognition before returning.
     */
    fun processImage(image: FirebaseVisionImage): Task<FirebaseVisionText> {
        val file = File.createTempFile("vision", ".png")
        file.outputStream().use { image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val process = ProcessBuilder("tesseract", file.path, "stdout", "tsv").start()
        val rows = process.inputStream.reader().readLines().map { it.split('\t') }
        file.delete()
        val blocks = rows.filter { it[0] == "2" }.map { block ->
            val (left, top, width, height) = block.subList(6, 10).map(String::toInt)
            val words = rows.filter { it[0] == "5" && it[2] == block[2] }.joinToString(" ") { it[11] }
            FirebaseVisionText.TextBlock(words, Rect(left, top, left + width, top + height))
        }
        return Task(FirebaseVisionText(blocks.filter { it.text.isNotBlank() }))
    }
}
