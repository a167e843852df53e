package geometry;

import android.graphics.RectF;

/**
 * The edge and size getters of {@link PathBounds}, written in Java so that Kotlin callers reach them both as
 * calls ({@code getWidth()}) and as properties ({@code width}).
 */
public abstract class BoundsGetters extends RectF {
  public float getWidth() {
    return width();
  }

  public float getHeight() {
    return height();
  }

  public float getLeft() {
    return left;
  }

  public float getTop() {
    return top;
  }

  public float getRight() {
    return right;
  }

  public float getBottom() {
    return bottom;
  }
}
