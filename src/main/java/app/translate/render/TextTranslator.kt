/*
 * Renders translations over a bitmap. For each recognized text block it translates the text,
 * paints a white rectangle over the block's bounding box, and draws the translation in black at a
 * font size fitted to that box. drawTranslations calls translate once per block, and translate
 * blocks the calling thread until that block's result arrives.
 */
package app.translate.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import app.photo.overlay.BaseApp
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.cylerex.camera.translate.trans.HiTranslator
import com.cylerex.tengine.Trans
import com.cylerex.tengine.Translator
import kotlin.math.abs

class TextTranslator(
    var sourceBitmap: Bitmap,
    var sourceLanguage: String,
    var targetLanguage: String,
) {
    var visionText: FirebaseVisionText? = null

    fun drawTranslations(visionText: FirebaseVisionText, bitmap: Bitmap): Bitmap {
        // Drawing goes onto a same-size copy, so the input bitmap itself is not painted on.
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val bgPaint = Paint().apply {
            this.color = Color.WHITE
        }
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.density = BaseApp.appContext.resources.displayMetrics.density
            this.color = Color.BLACK
            this.textAlign = Paint.Align.LEFT

        }
        var hasText = false
        visionText.textBlocks.forEachIndexed { index, block ->
            val box = block.boundingBox ?: return@forEachIndexed
            val text = block.text
            val cornerPoints = block.cornerPoints ?: return@forEachIndexed
            val p = cornerPoints[0]
            // A failed translation is logged and treated as null, so only this block is left
            // untouched and the other blocks still get drawn.
            val translation = try {
                translate(text)?.translation
            } catch (e: Exception) {
                Log.d("applog", "error", e)
                e.printStackTrace()
                null
            }
            if (translation != null) {
                hasText = true
                canvas.save()
                // Moving the origin to the box's top-left lets the rectangle and the layout draw
                // at (0,0); the restore after drawing undoes this for the next block.
                canvas.translate(box.left.toFloat(), box.top.toFloat())
                canvas.drawRect(0F, 0F, box.width().toFloat(), box.height().toFloat(), bgPaint)
                // Fitting starts at 160 px. For example, in a 400x100 box one line at that size is
                // taller than 100, so the shrink loop runs.
                var textSize = 160F
                val textArea = RectF(box)
                val tempTextPaint =
                    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        this.density =
                            BaseApp.appContext.resources.displayMetrics.density
                        this.textSize = textSize
                    }
                var lineHeight =
                    abs(tempTextPaint.fontMetricsInt.bottom - tempTextPaint.fontMetricsInt.top)
                var lineSuggest = 1
                Log.d("applog", "with:${textArea.width()} + ${textArea.height()} $translation")
                // shrink the text until it fits the block
                while (tempTextPaint.measureText(translation, 0, translation.length / lineSuggest) > textArea.width()
                    || lineSuggest * lineHeight > textArea.height()
                ) {
                    // Each step lowers the size by 1 px and rewraps with StaticLayout at box width
                    // to get the real line count. The 12 px floor ends the loop even when the text
                    // can never fit.
                    if (textSize > 12) {
                        textSize -= 1F
                        tempTextPaint.textSize = textSize
                        val staticLayout =
                            StaticLayout.Builder.obtain(
                                translation,
                                0,
                                translation.length,
                                tempTextPaint,
                                textArea.width().toInt()
                            ).build()
                        lineSuggest = staticLayout.lineCount
                        lineHeight =
                            abs(tempTextPaint.fontMetricsInt.bottom - tempTextPaint.fontMetricsInt.top)
                    } else {
                        break
                    }
                }
                // then grow it while more lines still fit
                do {
                    // Each pass tests one more line than currently fits. The inner loop grows the
                    // size while that many lines fit the height and a 1/lineSuggest slice of the
                    // text fits the width.
                    lineSuggest++
                    while (lineSuggest * lineHeight < textArea.height() && tempTextPaint.measureText(
                            translation,
                            0,
                            translation.length / lineSuggest
                        ) < textArea.width()
                    ) {
                        textSize += 1F
                        tempTextPaint.textSize = textSize
                        lineHeight =
                            abs(tempTextPaint.fontMetricsInt.bottom - tempTextPaint.fontMetricsInt.top)
                    }
                } while (lineSuggest * lineHeight < textArea.height())
                // The final layout uses the black, left-aligned paint at the chosen size and wraps
                // at box width.
                textPaint.textSize = textSize
                val staticLayout =
                    StaticLayout.Builder.obtain(
                        translation,
                        0,
                        translation.length,
                        textPaint,
                        box.width()
                    ).build()
                staticLayout.draw(canvas)
                canvas.restore()
            }
        }
        // An image where no block was translated raises NoTranslationException instead of
        // returning an unchanged copy.
        if (!hasText) {
            throw NoTranslationException()
        }
        return result
    }

    /**
     * Builds a request from the configured languages and waits for it with blockingSingle. A
     * non-null result is mapped to HiTranslator.Result; a null result gives null. Stream errors
     * are thrown, and drawTranslations catches them.
     */
    fun translate(text: String): HiTranslator.Result? {
        return Translator.translate(
            Trans(
                sourceLanguage,
                targetLanguage,
                text
            )
        ).blockingSingle().result?.run {
            HiTranslator.Result(
                sourceLanguage,
                targetLanguage,
                text,
                translation,
                code,
                errorMessage
            )
        }
    }
}
