package ly.img.android.lannovo.backend.layer.base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.jetbrains.annotations.NotNull;

import geometry.Matrix;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;
import ly.img.android.lannovo.backend.model.state.EditorShowState;
import ly.img.android.lannovo.backend.model.state.manager.StateHandler;
import ly.img.android.lannovo.utils.TouchEvent;
import rendering.RenderRequest;

/**
 * Common base of the layers: the editor's state handler and show state, the image rect and the image-to-view
 * transformation, the UI density, and the life cycle the preview runs (attach, activate, GL setup, draw, touch).
 * Written in Java so that Kotlin layers reach its flags both as calls ({@code isSetupDone()}) and as properties.
 */
public abstract class LayerBase implements LayerI {
  private final StateHandler stateHandler;
  private final EditorShowState showState;
  private final float uiDensity;
  private final Rect imageRect = new Rect();
  private final Matrix transform = Matrix.permanent();
  private Matrix imageToScreenUITransformation = Matrix.permanent();
  private boolean willDrawUi = true;
  private boolean enabled = false;
  private boolean setupDone = false;
  private boolean headlessRenderer = false;

  public LayerBase(@NotNull StateHandler stateHandler) {
    this.stateHandler = stateHandler;
    this.showState = stateHandler.getStateModel(EditorShowState.class);
    this.uiDensity = Resources.getSystem().getDisplayMetrics().density;
  }

  @NotNull
  public StateHandler getStateHandler() {
    return stateHandler;
  }

  @NotNull
  public EditorShowState getShowState() {
    return showState;
  }

  /** Display density: multiply sizes in dp with it. */
  public float getUiDensity() {
    return uiDensity;
  }

  /** The image rect the layer lies on (image pixels), as last handed by {@link #dispatchImageRect}. */
  @NotNull
  public Rect getImageRect() {
    return imageRect;
  }

  /** Image to view transformation, kept by {@link #onWorldTransformationChanged}. */
  @NotNull
  public Matrix getTransform() {
    return transform;
  }

  @NotNull
  public Matrix getImageToScreenUITransformation() {
    return imageToScreenUITransformation;
  }

  public void setImageToScreenUITransformation(@NotNull Matrix matrix) {
    imageToScreenUITransformation = matrix;
  }

  @Override
  public boolean getWillDrawUi() {
    return willDrawUi;
  }

  public void setWillDrawUi(boolean willDrawUi) {
    this.willDrawUi = willDrawUi;
  }

  /** True while the layer is activated (its tool open or the layer selected). */
  public boolean isEnabled() {
    return enabled;
  }

  /** True once {@link #glSetup()} succeeded. */
  public boolean isSetupDone() {
    return setupDone;
  }

  /** True when rendering without a preview (export). */
  public boolean isHeadlessRenderer() {
    return headlessRenderer;
  }

  public void setHeadlessRenderer(boolean headlessRenderer) {
    this.headlessRenderer = headlessRenderer;
  }

  /** Runs {@link #glSetup()} until it succeeds, then {@link #afterGlSetupDone()} once; true when set up. */
  public final boolean runGlSetup() {
    if (!setupDone) {
      setupDone = glSetup();
      if (setupDone) afterGlSetupDone();
    }
    return setupDone;
  }

  /** Prepares the GL resources; false to be asked again at the next frame. */
  protected boolean glSetup() {
    return true;
  }

  protected void afterGlSetupDone() {
  }

  /** The GL context was made anew: the resources will be set up again. */
  public void onRebound() {
    setupDone = false;
  }

  /** Asks for a new frame of the preview. */
  public void render() {
    showState.requestRedraw();
  }

  /** The frame was drawn without all of this layer: another one is asked for. */
  public void flagAsIncomplete() {
    render();
  }

  /** Asks the preview to draw the layers' UI again. */
  public void postInvalidateUi() {
    showState.requestRedraw();
  }

  /** Sets the image rect and hands it on to {@link #setImageRect}. */
  public final void dispatchImageRect(@NotNull Rect rect) {
    imageRect.set(rect);
    setImageRect(rect);
  }

  @Override
  public void onAttachedToUI(@NotNull StateHandler stateHandler) {
  }

  @Override
  public void onDetachedFromUI(@NotNull StateHandler stateHandler) {
  }

  @Override
  public void onActivated() {
    enabled = true;
  }

  @Override
  public void onDeactivated() {
    enabled = false;
  }

  @Override
  public boolean doRespondOnClick(@NotNull TouchEvent event) {
    return false;
  }

  @Override
  public void onMotionEvent(@NotNull TouchEvent event) {
  }

  @Override
  public void onDrawUI(@NotNull Canvas canvas) {
  }

  @Override
  public void onDrawLayer(@NotNull RenderRequest requested) {
  }

  @Override
  public void onWorldTransformationChanged(@NotNull EditorShowState showState) {
    transform.set(showState.obtainImageTransformation());
  }

  public void onShowStateChanged(@NotNull EditorShowState showState) {
  }

  /** True if the layer adds an overlay to the image rendering. */
  public boolean hasOverlay() {
    return false;
  }

  /**
   * A GL resource of a layer, made on first use: {@code val texture by LayerProperty { GlTexture() }}.
   */
  public static class LayerProperty<T> {
    private final Function0<T> initializer;
    private T value;
    private boolean initialized;

    public LayerProperty(@NotNull Function0<T> initializer) {
      this.initializer = initializer;
    }

    public T getValue(Object thisRef, @NotNull KProperty<?> property) {
      synchronized (this) {
        if (!initialized) {
          value = initializer.invoke();
          initialized = true;
        }
        return value;
      }
    }
  }
}
