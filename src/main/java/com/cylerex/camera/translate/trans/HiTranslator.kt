/*
 * Holds a result type pairing text and languages with its translation, code and error.
 */
package com.cylerex.camera.translate.trans

object HiTranslator {
    class Result(val source: String, val target: String, val text: String, val translation: String?, val code: Int, val errorMessage: String?)
}
