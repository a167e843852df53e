package ly.img.android.lannovo.ui.panels;

import ly.img.android.lannovo.ui.activity.EditorActivity;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import feature.Feature;
import ly.img.android.lannovo.backend.model.state.HistoryState;
import ly.img.android.lannovo.backend.model.state.manager.Settings;
import ly.img.android.lannovo.backend.model.state.manager.StateHandler;
import ly.img.android.lannovo.utils.AnimatorEndListener;

/**
 * A tool of the editor: the panel view it shows below the preview and the settings it changes.
 * The host runs its life cycle: {@link #attach} (history save point, preAttach, onAttached, show
 * animation) and {@link #detach} (canDetach, onBeforeDetach, exit animation, onDetach, onDetached).
 * Cancelling brings the history settings back to the save point taken at attach.
 */
public abstract class AbstractToolPanel {
  public static final int ANIMATION_DURATION = 300;

  private final StateHandler stateHandler;
  private View toolView;

  public AbstractToolPanel(StateHandler stateHandler) {
    this.stateHandler = stateHandler;
  }

  public StateHandler getStateHandler() {
    return stateHandler;
  }

  public View getToolView() {
    return toolView;
  }

  /** The editor this panel is shown in. */
  public EditorActivity getActivity() {
    android.content.Context context = toolView.getContext();
    while (!(context instanceof EditorActivity) && context instanceof android.content.ContextWrapper) {
      context = ((android.content.ContextWrapper) context).getBaseContext();
    }
    return (EditorActivity) context;
  }

  public androidx.fragment.app.FragmentManager getSupportFragmentManager() {
    return getActivity().getSupportFragmentManager();
  }

  protected abstract int getLayoutResource();

  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[0];
  }

  protected int getHistoryLevel() {
    return 1;
  }

  public boolean isCancelable() {
    return true;
  }

  public Feature feature() {
    return null;
  }

  protected Animator createShowAnimator(View view) {
    return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
  }

  protected Animator createExitAnimator(View view) {
    return ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
  }

  protected void preAttach(Context context, View view) {
  }

  protected void onAttached(Context context, View view) {
  }

  protected int onBeforeDetach(View view, boolean isHot) {
    return ANIMATION_DURATION;
  }

  protected void onDetach() {
  }

  protected abstract void onDetached();

  protected void onDetachPrevented(Boolean notNow) {
  }

  protected boolean canDetach() {
    return true;
  }

  public void refresh() {
  }

  private HistoryState history() {
    return stateHandler.getStateModel(HistoryState.class);
  }

  /** Takes the history save point, inflates the panel view into {@code container} and shows it. */
  public final View attach(Context context, ViewGroup container) {
    for (Class<? extends Settings> type : getHistorySettings()) {
      stateHandler.getStateModel(type);
    }
    history().saveLevel(getHistoryLevel());
    toolView = LayoutInflater.from(context).inflate(getLayoutResource(), container, false);
    preAttach(context, toolView);
    container.addView(toolView);
    onAttached(context, toolView);
    Animator animator = createShowAnimator(toolView);
    if (animator != null) {
      animator.setDuration(ANIMATION_DURATION);
      animator.start();
    }
    return toolView;
  }

  /** Brings the history settings back to the save point taken when the panel opened. */
  public final void revertChanges() {
    history().revertLevel(getHistoryLevel());
  }

  /** Records the current values as a step of the panel's local history (its undo and redo). */
  protected void saveLocalState() {
    history().saveLocalState(getHistoryLevel());
  }

  /** Records the values the panel leaves (a last local step). */
  protected void saveEndState() {
    saveLocalState();
  }

  /** Goes one step back in the panel's local history. */
  protected void undoLocalState() {
    history().undo(getHistoryLevel());
  }

  /** Goes one step forward again in the panel's local history. */
  protected void redoLocalState() {
    history().redo(getHistoryLevel());
  }

  /** Leaves the panel unless it prevents it; the view goes once its exit animation ends. */
  public final boolean detach(boolean isHot) {
    if (!canDetach()) {
      onDetachPrevented(null);
      return false;
    }
    final View view = toolView;
    int duration = onBeforeDetach(view, isHot);
    Animator animator = createExitAnimator(view);
    Runnable remove = () -> {
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) parent.removeView(view);
    };
    if (animator != null) {
      animator.setDuration(duration);
      animator.addListener(new AnimatorEndListener(() -> {
        remove.run();
        return kotlin.Unit.INSTANCE;
      }));
      animator.start();
    } else {
      remove.run();
    }
    onDetach();
    onDetached();
    return true;
  }
}
