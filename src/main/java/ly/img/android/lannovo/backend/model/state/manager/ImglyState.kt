package ly.img.android.lannovo.backend.model.state.manager

/**
 * A runtime state of the editor session; it is not parcelled and lives only in its [StateHandler].
 */
abstract class ImglyState : StateModel()
