package ly.img.android.sdk.config

/**
 * Specifies the quick actions that are available on the main canvas.
 */
enum class MainCanvasAction {
    REMOVE_BACKGROUND,
    SOUND_ON_OFF,
    PLAY_PAUSE,
    UNDO,
    REDO
}
