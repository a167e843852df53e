package ly.img.android.lannovo.ui.widgets

import statehandler.StateHandlerHolder
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.StateModel

internal class TrimSlider {
  internal enum class Handle {
    LEFT, CENTRAL, RIGHT
  }

  /**
   * Singleton callback that ignores every handle, usable wherever a listener is required.
   */
  internal object EmptyHandleListener : (Handle) -> Unit {
    override operator fun invoke(p1: Handle) = Unit
  }

  /**
   * These getters look up the state model on every call, so they use whatever StateHandler the
   * holder has at that moment rather than one captured earlier.
   */
  internal class VideoCompositionStateGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }

  internal class TrimSettingsGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(TrimSettings::class.java)
  }

  internal class VideoStateGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(VideoState::class.java)
  }

  internal class LoadStateGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(LoadState::class.java)
  }
}
