package textlayout.words

import java.util.Locale

/**
 * The words of a text or of one line, in order.
 */
class Words() : ArrayList<String>() {

    constructor(words: List<String>) : this() {
        addAll(words)
    }

    /** Adds the words of [text], split at spaces. */
    fun addText(text: String) {
        text.split(' ').filterTo(this) { it.isNotEmpty() }
    }

    /** The letters of all words, spaces not counted. */
    fun charCount(): Int = sumOf { it.length }

    fun wordCount(): Int = size

    /** The line as one string, words joined by a space. */
    fun text(): String = joinToString(" ")

    /** Script fonts are set in lower case with a capital first letter, not in capitals. */
    fun forScriptFont(): Words = Words(map { word ->
        word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    })

    /** The brush script has no capitals of its own: words as for a script font. */
    fun styleForWolesbro(): Words = forScriptFont()

    /** The marker is set in lower case. */
    fun styleForPermanentMarker(): Words = Words(map { it.lowercase(Locale.getDefault()) })
}
