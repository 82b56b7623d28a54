// Stand-in for the tengine translation engine: Debian's apertium translates (apertium -u eng-spa).
package com.cylerex.tengine

import io.reactivex.Observable
import java.util.Locale

class Trans(val source: String, val target: String, val text: String) {
    var result: Result? = null

    class Result(val translation: String?, val code: Int, val errorMessage: String?)
}

object Translator {
    fun translate(trans: Trans): Observable<Trans> = Observable.fromCallable {
        val pair = Locale(trans.source).isO3Language + "-" + Locale(trans.target).isO3Language
        val process = ProcessBuilder("apertium", "-u", pair).start()
        process.outputStream.use { it.write(trans.text.toByteArray()) }
        val output = process.inputStream.reader().readText().trim()
        val code = process.waitFor()
        trans.result = if (code == 0) Trans.Result(output, 0, null) else Trans.Result(null, code, process.errorStream.reader().readText())
        trans
    }
}
