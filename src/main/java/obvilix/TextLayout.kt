package obvilix

import android.os.Parcel
import textlayout.attributes.TextAttributes
import geometry.PathBounds
import design.Layout
import font.Font
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import random.ArrayPicker
import random.Seeded
import random.SeededRandom
import random.addToPool
import styles.Style
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.words.Words
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * Abstract class to implement different text layouts. Contains all logic to create [LayoutResult]s
 * for text design.
 */
abstract class TextLayout(parcel: Parcel) : Layout(parcel) {

    /**
     * Style that should be applied to the text
     */
    protected open fun getStyle(): Style? = null

    /**
     * Texts that are read from and written to the parcel
     */
    internal var texts: List<String> = listOf()
        private set

    /**
     * All listeners that get notified if the seed of the random number generation is changed.
     */
    protected val listeners = HashSet<Seeded>()

    /**
     * State handler used to access the [AssetConfig]
     */
    private var stateHandler: StateHandler? = null

    /**
     * The line spacing to use for this template
     */
    @set:JvmName("assignLineSpacing")
    protected var lineSpacing = 0f

    /**
     * List of possible placeholders to sample from
     */
    internal open val placeholders: Array<Font> by lazy(FontLoader(this))

    /**
     * A list of typeface placeholders where to sample from
     */
    val placeholder: ArrayPicker<Font> = ArrayPicker(FontsSupplier(this)).addToPool(listeners)

    /**
     * Guesses the word placement for the words on the lines
     */
    private val widthRandom = SeededRandom().addToPool(listeners)
    /**
     * Kept apart from widthRandom so line count and word placement draw from separate sequences.
     * Both are in listeners, so notifyListeners reseeds them and a seed repeats the same layout.
     */
    private val indexRandom = SeededRandom().addToPool(listeners)

    /**
     * The space to leave around the text in relation to the view port
     */
    protected val padding = PathBounds.permanent(0f, 0f, 0f, 0f)

    /**
     * Loads the asset config lazy and caches the result
     */
    internal val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        // Not synchronized, and cached after the first read, so a handler set later is not seen.
        // Any read before setStateHandler throws.
        getStateHandler().getStateModel(AssetConfig::class.java)
    }

    init {
        // Read after the Layout constructor has consumed its fields, so the order must match
        // writeToParcel: super's data first, then this list. A null list throws here.
        texts = parcel.createStringArrayList()!!
    }

    /**
     * Returns the state handler
     */
    protected fun getStateHandler(): StateHandler {
        // setStateHandler must run before anything reaches the state handler, assetConfig
        // included.
        return stateHandler
            ?: throw RuntimeException("You have to call setStateHandler before you can render the layout")
    }

    /**
     * Normalizes the text to the internal used format
     */
    protected open fun normalizeText(inputText: String): String {
        // Input line breaks are discarded; the layout decides the line breaks itself.
        return inputText
            .replace('\n', ' ')
            .replace('\t', ' ')
    }

    /**
     * Transforms the input lines to output lines
     */
    protected open fun prepareLines(inputLines: ArrayList<Words>): ArrayList<Words> = inputLines

    /**
     * Calculates the number of lines to use for the given words
     */
    private fun calculateLineCount(words: Words): Int {
        val estimatedLineCount = estimateLineCount(words)
        // Fewer than four words use the estimate as is, with no random variation.
        val lineCount = if (words.size < 4) {
            estimatedLineCount
        } else {
            // Extra lines come from a range with upper bound max(1, estimate * 0.4) truncated.
            // With 9 words the estimate is 3 and the bound is 1; with 25 words it is 5 and 2.
            val variation = widthRandom.nextInRange(0..(estimatedLineCount * 0.4f).coerceAtLeast(1f).toInt())
            estimatedLineCount + variation
        }
        // Capped at the word count so distributeWords can give every line at least one word. No
        // words give 0 lines.
        return lineCount.coerceAtMost(getWordCount(words))
    }

    /**
     * The maximum amount of lines, by default the number of words
     */
    protected open fun getWordCount(words: Words): Int {
        return words.size
    }

    /**
     * Estimates the amount of lines for the words. Takes the ceil of the square root of the word count
     */
    protected open fun estimateLineCount(words: Words): Int {
        // With 10 words, ceil(sqrt(10)) = ceil(3.16) = 4 lines.
        return ceil(sqrt(words.size.toDouble())).toInt()
    }

    /**
     * Distributes the words on the given amount of lines
     */
    private fun distributeWords(linesCount: Int, wordsCount: Int): IntArray {
        // With zero lines and zero words, an empty array is returned.
        if (linesCount == 0 && wordsCount > 0)
            throw IllegalArgumentException("zero lines by more then zero words")

        // We know every line has one word
        val wordsPerLine = IntArray(linesCount) {
            1
        }

        // If we have more words than lines, assign them randomly
        if (linesCount < wordsCount) {
            // We know we have added a word to each line
            var countWords = linesCount
            // Iterates all the other words
            while (countWords++ < wordsCount) {
                // Pick a random line from the line Count
                wordsPerLine[indexRandom.nextBounded(linesCount)]++
            }
        }
        return wordsPerLine
    }

    /**
     * Creates the lines for the given text
     */
    private fun createLines(text: String): ArrayList<Words> {
        // Creates all words
        val words = Words().apply { addText(text) }
        val lineCount = calculateLineCount(words)
        val wordsPerLine = distributeWords(lineCount, words.size)
        return groupWords(words, wordsPerLine)
    }

    /**
     * Creates a new line for each entry in the [wordsPerLine] array and adds that many words to the
     * line
     */
    private fun groupWords(words: Words, wordsPerLine: IntArray): ArrayList<Words> {
        // Indicates the current index of the word
        var index = 0
        // All lines that will be created
        val lines = ArrayList<Words>()
        for (amountWords in wordsPerLine) {
            val endIndex = index + amountWords
            // The counts from distributeWords sum to words.size, so each sublist fits; the cap
            // only guards larger counts.
            val subList = words.subList(index, endIndex.coerceAtMost(words.size))
            lines.add(Words(subList))
            index = endIndex
        }
        return lines
    }

    /**
     * Creates one single line
     */
    protected open fun createLine(words: Words, lineIndex: Int, areaWidth: Float, attributes: TextAttributes): Line {
        return PlainLine(words, areaWidth, attributes)
    }


    /**
     * Creates a layout line for each of the given lines, using the placeholder from
     * [getPlaceholderFor]
     */
    protected open fun createLayoutLines(lines: ArrayList<Words>, areaWidth: Float): MutableList<Line> {
        return mutableListOf<Line>().apply {
            for ((index, words) in lines.withIndex()) {
                val attributes = TextAttributes(getPlaceholderFor(index, words))

                val line = createLine(words, index, areaWidth, attributes)
                // Each line is measured before it is added to the result.
                line.measure()
                this += line
            }
        }
    }

    override fun getLayoutClass(): Class<out Layout> = TextLayout::class.java

    /**
     * Set the spacing of the lines.
     *
     * @param value The spacing between the lines
     */
    protected fun setLineSpacing(value: Float) {
        this.lineSpacing = value
    }

    /**
     * Notifies all listeners about the new seed
     */
    fun notifyListeners(seed: Long) {
        // Every registered generator gets the same seed.
        listeners.forEach {
            it.setSeed(seed)
        }
    }

    /**
     * Creates all lines for the given text and balances them out
     */
    protected open fun balanceLines(text: String): ArrayList<Words> {
        val lines = createLines(text)
        do {
            var index = -1
            lines.forEachIndexed { iIndex, line ->
                if (line.charCount() < 3 && index == -1) {
                    index = iIndex
                }
            }

            if (index > -1) {
                val prev = lines.getOrNull(index - 1)
                val next = lines.getOrNull(index + 1)

                // A missing neighbour counts as Int.MAX_VALUE. The line joins the shorter
                // neighbour, and a tie goes to the next line.
                if ((prev?.charCount()
                        ?: Int.MAX_VALUE) < (next?.charCount() ?: Int.MAX_VALUE)
                ) {
                    // removeAt is an argument of the safe call, so with no neighbour the line is
                    // not removed.
                    prev?.addAll(lines.removeAt(index))
                } else {
                    next?.addAll(0, lines.removeAt(index))
                }
            }
        } while (index > -1 && lines.size > 1)

        return lines
    }

    /**
     * Sets the state handler for the content
     */
    fun setStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    /**
     * This function takes the index and the words of a line as parameters so you can make the decision
     * which Font to use for this line.
     *
     * The default implementation does not care about [words] and just picks one from [placeholder]
     */
    protected open fun getPlaceholderFor(index: Int, words: Words): Font {
        return placeholder.pick()
    }

    /**
     * Creates the text from the given [text] with the width of the given [width]
     */
    open fun createLayout(text: String, width: Float): LayoutResult {
        // Clean the text
        val cleanText = normalizeText(text)

        // Create the modified lines of the text
        val lines = prepareLines(balanceLines(cleanText))

        // How much of the area can be used for the text?
        val lineWidth = width - padding.getLeft() * width - padding.getRight() * width

        // Create the layout lines for the processed lines
        val layoutLines = this.createLayoutLines(lines, lineWidth)

        // width stays the full width. The layout lines were built with left and right padding
        // taken off as fractions of it: width 1000 with left 0.1 and right 0.05 gives 850.
        return LayoutResult(
            text = cleanText,
            useLayoutLines = lines,

            padding = padding,
            lineSpacing = lineSpacing,
            layoutLines = layoutLines,
            style = getStyle(),
            width = width,
        )
    }

    /**
     * Writes the object to the [dest] parcel
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Must mirror the constructor: super's fields first, then texts.
        super.writeToParcel(dest, flags)
        // the persistent state
        dest.writeStringList(texts)
    }

    companion object {
        /**
         * A parcel of a design's [id] and [fontNames], followed by the [banderoles] a banderole
         * design reads, to build the design from.
         */
        @JvmStatic
        fun parcelOf(id: String, fontNames: List<String>, banderoles: List<Banderole> = listOf(Banderole.FIRST, Banderole.SECOND)): Parcel =
            Parcel.obtain().apply {
                writeString(id)
                writeStringList(fontNames)
                writeTypedList(banderoles)
                setDataPosition(0)
            }
    }
}
