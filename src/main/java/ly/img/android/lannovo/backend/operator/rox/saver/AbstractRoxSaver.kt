/*
 * Runs an export in repeated calls on a GL thread, where each doAChunkOfWork call runs one or more
 * processChunk steps and returns the most recent preview texture. On the first call it sets up
 * every SetupInit holder and then calls onGlContextCreated and startExport. The later-context path
 * re-runs only the holders created with runOnRecreate. Subclasses supply the chunk, bench and
 * finishing hooks, and requestTile gives them source image areas from the save operation.
 */
package ly.img.android.lannovo.backend.operator.rox.saver

import android.os.SystemClock
import geometry.PathBounds
import geometry.PathPool
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.GlThread
import app.gif.GlTexture
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.operator.rox.RoxSaveOperation
import statehandler.StateHandlerHolder
import tiles.TileRequest

public abstract class AbstractRoxSaver(private var saveOperation: RoxSaveOperation) :
  StateHandlerHolder {
  override var stateHandler: StateHandler = saveOperation.stateHandler
  public var isStarted: Boolean = false
    private set
  public var lowPriority: Boolean = false
  /**
   * Counts PROCESSING results since the first call and is passed to processChunk as the current
   * step.
   */
  private var iterationStep: Int = 0
  @Volatile
  public var isFinished: Boolean = false
    private set
  private var glContextInitialized = false
  private var previewTexture: GlTexture? = null
  private val setupBlocks = ArrayList<SetupInit<*>>()

  /**
   * A sentinel that tells a holder not yet initialized apart from any real value.
   */
  internal object UninitializedValue

  // Holds a value that is created by the initializer once the GL context is available.
  protected inner class SetupInit<T : Any>(
    private var runOnRecreate: Boolean,
    private var initializer: () -> T
  ) {

    private var value: Any? = UninitializedValue

    /**
     * Holders register in construction order, and doAChunkOfWork initializes them in that same
     * order.
     */
    init {
      setupBlocks.add(this)
    }

    /**
     * Valid only after initialize has run; before that it casts the sentinel.
     */
    @Suppress("UPPER_BOUND_VIOLATED_BASED_ON_JAVA_ANNOTATIONS", "UNCHECKED_CAST")
    public fun requireValue(): T = value as T

    @Suppress("UPPER_BOUND_VIOLATED_BASED_ON_JAVA_ANNOTATIONS")
    public operator fun getValue(thisRef: Any?, property: KProperty<*>): T = requireValue()

    public override fun toString(): String = requireValue().toString()

    internal fun initialize() {
      value = initializer()
    }

    internal fun isRunOnRecreate(): Boolean = runOnRecreate
  }

  public open fun onGlContextCreated(): Unit = Unit
  public abstract fun startExport()
  public abstract fun startChunkBench()
  public abstract fun interruptChunkBench()
  public abstract fun finishingExport()

  protected abstract fun processChunk(step: Int): ChunkResult

  public fun updatePreviewTexture(glTexture: GlTexture) {
    previewTexture = glTexture
  }

  @Suppress("UPPER_BOUND_VIOLATED_BASED_ON_JAVA_ANNOTATIONS")
  public fun doAChunkOfWork(): GlTexture? {

    if (isStarted.not()) {
      // True only when the current thread is a GlThread that reports low priority.
      lowPriority = (Thread.currentThread() as? GlThread)?.isLowPriority() == true

      iterationStep = 0
      isStarted = true
      glContextInitialized = true

      // Holders are filled before onGlContextCreated and startExport, so those hooks can already
      // read delegated values.
      for (setupBlock in setupBlocks) {
        setupBlock.initialize()
      }

      onGlContextCreated()
      startExport()
    } else if (glContextInitialized.not()) {
      glContextInitialized = true

      for (setupBlock in setupBlocks) {
        // On this path only holders created with runOnRecreate are rebuilt.
        if (setupBlock.isRunOnRecreate().not()) continue
        setupBlock.initialize()
      }

      onGlContextCreated()
    }

    startChunkBench()

    // In low priority mode, chunks are processed until the time of one preview frame is used up.
    val nextTimeOut = SystemClock.uptimeMillis() + 1000 / TARGET_PREVIEW_FPS

    do {
      when (processChunk(iterationStep)) {
        ChunkResult.DONE -> isFinished = true
        // The step counter is left unchanged, so the same step is tried again on the next call.
        ChunkResult.INIT_PHASE -> isFinished = false
        ChunkResult.PROCESSING -> iterationStep++
      }
      // Outside low priority mode the loop runs exactly one chunk per call. In low priority mode
      // it keeps going while the work is unfinished and the 100 ms budget remains.
      val needToDoMore = isFinished.not() && lowPriority && nextTimeOut >= SystemClock.uptimeMillis()
    } while (needToDoMore)

    interruptChunkBench()

    if (isFinished) finishingExport()

    // Hands back the texture and clears the field, so each texture is returned at most once.
    return previewTexture.also { previewTexture = null }
  }

  /**
   * Passes the area to the save operation through a pooled request and returns what it gives back.
   * PngSaver treats null as not ready yet.
   */
  public fun requestTile(area: PathBounds, lowRes: Float = 1f): GlTexture? {
    return PathPool.instance.obtain().let {
      val request = TileRequest.obtain(it).apply {
        setArea(area)
        setIsLoadPreciseArea(false)
        setLowRes(lowRes)
      }
      val hasImage = saveOperation.requestSourceAsTextureIfDone(request)

      // The pooled path goes back to its pool before the result is returned.
      it.recycle()
      hasImage
    }
  }

  protected enum class ChunkResult {
    INIT_PHASE,
    PROCESSING,
    DONE
  }

  public companion object {
    private const val TARGET_PREVIEW_FPS = 10
  }
}
