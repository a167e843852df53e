/*
 * Holds the ordered list of video parts that make up a composition and answers timeline questions
 * about it, such as total length and which part plays at a given time. The list is a lockable
 * settings property whose getter and setter run inside a fair read/write lock. The same lock also
 * guards the neighbour links of each part. Each part gets its global start time from the end of
 * the part before it, so times are derived rather than stored. A change to a part's offset or
 * duration calls back into these settings. That callback recomputes the video duration, resets the
 * preview trim and dispatches an event.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import composition.AudioCompositionSlice
import composition.PartListener
import composition.VideoPart
import delegates.nullableReference
import feature.Feature
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import ly.img.android.lannovo.backend.decoder.AudioSource
import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.utils.DataSourceArrayList
import ly.img.android.lannovo.utils.MathUtils.clamp
import ly.img.android.lannovo.utils.MathUtils.mod
import ly.img.android.lannovo.utils.WeakCallSet

class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Fetched lazily, so the state model is only looked up on first use and not while the settings
     * are being built.
     */
    private val videoState: VideoState by lazy { getStateModel(VideoState::class.java) }
    private val trimSettings: TrimSettings by lazy { getStateModel(TrimSettings::class.java) }

    //-------------- Part List -------------------------------
    private val partListLock = ReentrantReadWriteLock(true)

    /**
     * The property's getter and setter run between the part-list read-lock and write-lock hooks
     * below. It is persistent and can be reverted through undo steps.
     */
    @Suppress("DEBUG_TYPE_VISIBILITY_LOCKED")
    private var videosValue: DataSourceArrayList<AudioCompositionSlice> by ImglySettings.LockableProperty(
        DataSourceArrayList(true),
        DataSourceArrayList::class.java,
        RevertStrategy.REVERTIBLE_INTERFACE,
        persistent = true,
        callOnChange = emptyArray(),
        lockCondition = null,
        beforeGet = ::acquirePartListReadLock,
        afterGet = ::releasePartListReadLock,
        beforeSet = ::acquirePartListWriteLock,
        afterSet = ::releasePartListWriteLock
    )

    /**
     * Public so a caller can hold the read lock across several reads of the list; every call must
     * be paired with releasePartListReadLock on the same thread.
     */
    fun acquirePartListReadLock() {
        partListLock.readLock().lock()
    }

    fun releasePartListReadLock() {
        partListLock.readLock().unlock()
    }

    /** Takes the part list's write lock; pair each call with [unlock] on the same thread. */
    fun lock() = acquirePartListWriteLock()

    /**
     * Releases the write lock taken by lock(); ReentrantReadWriteLock throws
     * IllegalMonitorStateException if the current thread does not hold it.
     */
    fun unlock() = releasePartListWriteLock()

    private fun acquirePartListWriteLock() {
        partListLock.writeLock().lock()
    }

    private fun releasePartListWriteLock() {
        partListLock.writeLock().unlock()
    }

    /**
     * The list is seeded with the loaded video only when there is a non-empty source and no parts
     * yet, so parts restored from saved state are kept. Every part is then given the settings
     * link, because writeToParcel does not store that link.
     */
    override fun onLoaded() {
        super.onLoaded()
        val videoSource = getStateModel(LoadState::class.java).videoSource
        if (videoSource != null && videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY
            && videosValue.isEmpty()
        ) {
            videosValue.add(VideoCompositionPart(VideoPart(videoSource)))
        }
        // Every element must be a VideoCompositionPart; any other slice type would fail this cast.
        videosValue.forEach { (it as VideoCompositionPart).settings = this }
        // With no parts the duration becomes -1.
        videoState.durationInNano = parts.lastOrNull()?.globalEndTime ?: -1L
    }

    /** Parts brought back by an undo step are copies: they get the settings link, and the times are set again. */
    override fun revertState(saveState: SaveState): Boolean = super.revertState(saveState).also {
        videosValue.forEach { (it as VideoCompositionPart).settings = this }
        resetVideoStartTime()
    }

    final override fun isEditable(): Boolean = hasFeature(Feature.COMPOSITION)

    /**
     * Returns the index of the part at timeInNano, moved by offset, or -1. The window runs from
     * the trim start offset to trimSettings.clampedStartTime, or to totalDuration when the trim is
     * ignored or that value is negative.
     */
    private fun findPartIndex(
        timeInNano: Long,
        offset: Int,
        loop: Boolean,
        ignorePreviewTrim: Boolean
    ): Int {
        return partListLock.read {
            val start = if (ignorePreviewTrim) 0L else trimSettings.startOffset
            val end = if (ignorePreviewTrim || trimSettings.clampedStartTime < 0) {
                totalDuration
            } else {
                // User do exist trim that may affect the end
                trimSettings.clampedStartTime
            }

            // Looping folds the time into the start..end window. For example, with start 2, end 10
            // and time 13, floorMod(13 - 2, 8) + 2 gives 5; time 0 gives floorMod(-2, 8) + 2 = 8.
            val currentTime = if (loop) {
                // At least 1, otherwise the modulo would divide by zero.
                Math.floorMod(timeInNano - start, maxOf(end - start, 1L)) + start
            } else {
                // Then we need to check that the time is in range
                if (timeInNano in start..end) timeInNano else return -1
            }

            // One pass finds three indexes. firstIndex is the first part ending at or after start,
            // lastIndex the last part starting at or before end, and currentIndex the last part
            // starting at or before currentTime. duration holds each part's start time, e.g. with
            // trim lengths 4, 4, 4 the starts are 0, 4, 8, so time 5 gives currentIndex 1.
            var firstIndex = -1
            var lastIndex = -1
            var currentIndex = -1
            var duration = 0L
            for (i in parts.indices) {
                val part = parts[i]
                if (part.globalEndTime >= start && firstIndex == -1) {
                    firstIndex = i
                }
                if (duration <= end) {
                    lastIndex = i
                }
                if (duration <= currentTime) {
                    currentIndex = i
                }
                duration += part.trimLength // New start time
            }

            // Only happens when no part starts at or before currentTime, for example when the list
            // is empty.
            if (currentIndex < 0) return -1
            // offset is relative
            val targetIndex = if (loop) {
                // Looping wraps the target inside firstIndex..lastIndex, e.g. first 0, last 2,
                // current 2, offset 1 gives mod(3, 3) + 0 = 0.
                mod(currentIndex + offset - firstIndex, maxOf(lastIndex - firstIndex + 1, 1)) + firstIndex
            } else {
                currentIndex + offset
            }

            // Without looping, an offset that leaves the window yields -1.
            if (targetIndex in firstIndex..lastIndex) targetIndex else -1
        }
    }

    /**
     * An empty list is unmodified. More than one part always counts as modified. A single part
     * counts only if its source differs from the loaded one or its own trim changed.
     */
    override fun isModified(): Boolean {
        val videoSource = getStateModel(LoadState::class.java).videoSource
        val firstPart = parts.firstOrNull()

        val positiveHasChanges = parts.size > 1 || if (firstPart == null) false
        else firstPart.videoSource != videoSource || firstPart.isModified

        return positiveHasChanges
    }

    /**
     * Sets the duration to the last part's end minus one, or 1 with no parts. It then puts the
     * trim back to start 0 and end -1, so every part change discards the user's preview trim.
     */
    private fun resetVideoStartTime() {
        videoState.durationInNano = parts.lastOrNull()?.globalEndTime?.let { it - 1 } ?: 1
        trimSettings.setStartTime(0)
        trimSettings.setTrimEnd(-1)

        dispatchEvent("VideoCompositionSettings.VIDEO_START_TIME")
    }

    /**
     * The first part added supplies the load source URI if none is set. The URI step runs even
     * when editing is not allowed, but then the part itself is silently dropped.
     */
    fun addPart(videoPart: VideoPart) {
        if (videosValue.isEmpty()) {
            val loadSettings = getStateModel(LoadSettings::class)
            if (loadSettings.sourceUri == null) {
                loadSettings.sourceUri = videoPart.source.sourceAsUri
            }
        }

        if (isEditable()) {
            // The settings link is set before the part enters the list, so its first change can
            // already reach resetVideoStartTime.
            partListLock.write {
                videosValue.add(VideoCompositionPart(videoPart).also { part ->
                    part.settings = this
                })
            }
            // Timing reset and events run after the write lock is released.
            resetVideoStartTime()
            dispatchEvent("VideoCompositionSettings.VIDEO_ADDED")
            dispatchEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        }
    }

    /**
     * A null part is ignored. Events are dispatched even if the part was not in the list, and here
     * they come before the timing reset.
     */
    fun removePart(part: AudioCompositionSlice?) {
        if (part != null) {
            partListLock.write {
                videosValue.remove(part)
            }
            dispatchEvent("VideoCompositionSettings.VIDEO_REMOVED")
            dispatchEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED")
            resetVideoStartTime()
        }
    }

    /**
     * Last end minus first start; 0 for an empty list.
     */
    val totalDuration: Long
        get() = (parts.lastOrNull()?.globalEndTime ?: 0L) -
                (parts.firstOrNull()?.globalStartTime ?: 0L)

    /**
     * A -1 from findPartIndex becomes null through getOrNull.
     */
    fun getPart(
        timeInNano: Long,
        offset: Int = 0,
        loop: Boolean = false,
        ignorePreviewTrim: Boolean = false
    ): AudioCompositionSlice? {
        return partListLock.read {
            return@read parts.getOrNull(findPartIndex(timeInNano, offset, loop, ignorePreviewTrim))
        }
    }


    /**
     * Exposes the part list as a read-only List type.
     */
    val parts: List<AudioCompositionSlice>
        get() = videosValue

    /**
     * The index counts positions after removal, e.g. moving A to 2 in [A, B, C] gives [B, C, A]. A
     * part not in the list is simply inserted. Timing is not reset here.
     */
    fun movePart(part: AudioCompositionSlice, index: Int) {
        partListLock.write {
            videosValue.remove(part)
            videosValue.add(index, part)
        }
        dispatchEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }

    //region - - Other - - - - - - - - - - - - -
    override fun clone(): Any {
        // Defers entirely to the base class clone.
        return super.clone()
    }
    //endregion

    private class VideoCompositionPart(videoPart: VideoPart) : DataSourceArrayList.Item<AudioCompositionSlice>, Parcelable, AudioCompositionSlice {


        //region - - Part List - - - - - - - - - - - - -
        override var nextPart: AudioCompositionSlice? = null
            get() = settings?.partListLock?.read { field }
        /**
         * Both neighbour getters read the field under the owning settings' read lock. They return
         * null whenever the settings link is null, even if the field is set.
         */
        override var previousPart: AudioCompositionSlice? = null
            get() = settings?.partListLock?.read { field }
        //endregion

        // region: -- eventHandling
        /**
         * Weakly held listeners that get notified when this part changes.
         */
        private val listeners = PartListenerSet()

        /**
         * Forwards a part change to every registered listener.
         */
        private class PartListenerSet :
            WeakCallSet<PartListener>(), PartListener {

            // Forwards the change to each listener still held by the set.
            override fun onPartChanged(part: AudioCompositionSlice) {
                forEach { it.onPartChanged(part) }
            }
        }
        //endregion
        override val videoSource: VideoSource
        /**
         * 0 when the source gives no format info.
         */
        override val sourceDuration: Long
            get() = videoSource.fetchFormatInfo()?.durationInNano ?: 0

        override val audioSource: AudioSource

        /**
         * Stays null until the owning settings assign it.
         */
        private val settingsReference = nullableReference<VideoCompositionSettings>()
        var settings: VideoCompositionSettings? by settingsReference

        /**
         * The audio source is created from the same video source.
         */
        init {
            this.videoSource = videoPart.source
            this.audioSource = AudioSource.create(videoSource)
        }

        /**
         * Each change re-times the whole composition and notifies listeners.
         */
        override var startOffset: Long = videoPart.startOffset
            set(value) {
                field = value
                notifyChanged()
            }

        /**
         * A positive duration from the VideoPart wins. Otherwise the source's own length is used,
         * or 0 if it is unknown.
         */
        override var duration: Long = if (videoPart.duration > 0) {
            videoPart.duration
        } else {
            videoSource.fetchFormatInfo()?.durationInNano ?: 0
        }
            set(value) {
                field = value
                notifyChanged()
            }

        /**
         * Throws if the parcel holds no VideoPart.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<VideoPart>(VideoPart::class.java.classLoader)!!)

        /**
         * Elvis binds tighter than !=, so the duration is compared with the source length or 0. An
         * offset of 0 with an untouched duration counts as unmodified.
         */
        override val isModified: Boolean
            get() = startOffset != 0L || duration != videoSource.fetchFormatInfo()?.durationInNano ?: 0

        //region - - Interface - - - - - - - - - - - - -
        override fun addListener(listener: PartListener) {
            listeners.add(listener)
        }

        override fun removeListener(listener: PartListener) {
            listeners.remove(listener)
        }

        /**
         * With duration 10 s and offset 2 s the part plays 8 s. A non-positive duration falls back
         * to the full source length.
         */
        override val trimLength: Long
            get() = if (duration > 0) duration - startOffset else sourceDuration

        /**
         * True when no following part is linked, including when the settings link is missing.
         */
        override fun isLast() = nextPart == null

        /**
         * Example: global start 8, offset 2, local 5 gives 11.
         */
        override fun toGlobalTime(
            localTime: Long
        ): Long = localTime + globalStartTime - startOffset

        override fun toLocalTime(
            globalTime: Long,
            clamp: Boolean
        ): Long {
            // Inverse of toGlobalTime. With global start 8, offset 2 and duration 10, global 20
            // gives 14, which clamp turns into 10.
            val targetTime = globalTime - globalStartTime + startOffset
            return if (clamp) clamp(targetTime, startOffset, duration) else targetTime
        }

        /**
         * Recurses through every earlier part, so cost grows with the part's position; the first
         * part starts at 0.
         */
        override val globalStartTime: Long
            get() = previousPart?.globalEndTime ?: 0

        /**
         * Timing is reset before listeners run, so they already see the new composition duration.
         */
        private fun notifyChanged() {
            settings?.resetVideoStartTime()
            listeners.onPartChanged(this)
        }

        override val globalEndTime: Long
            get() = globalStartTime + trimLength
        //endregion

        //region - - Parcelable - - - - - - - - - - - - -
        override fun describeContents() = 0

        /**
         * Only source, offset and duration are written; listeners and the settings link are lost
         * and must be re-linked after restore.
         */
        override fun writeToParcel(
            parcel: Parcel,
            flags: Int
        ) {
            parcel.writeParcelable(
                VideoPart(videoSource, startOffset, duration),
                flags
            )
        }

        companion object {

            @JvmField val CREATOR: Parcelable.Creator<VideoCompositionPart> =
                object : Parcelable.Creator<VideoCompositionPart> {

                    // Rebuilds a part through the parcel constructor.
                    override fun createFromParcel(parcel: Parcel) =
                        VideoCompositionPart(parcel)

                    override fun newArray(size: Int) = arrayOfNulls<VideoCompositionPart>(size)
                }
        }
        // endregion
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCompositionSettings> =
            object : Parcelable.Creator<VideoCompositionSettings> {

                // Restores the settings through the parcel constructor.
                override fun createFromParcel(parcel: Parcel) =
                    VideoCompositionSettings(parcel)

                override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings>(size)
            }
    }
}
