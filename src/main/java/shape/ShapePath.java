/*
 * Records a shape outline as two lists. Path operations are replayed onto an Android Path, and
 * shadow operations draw the outline's shadow through a ShadowRenderer. lineTo and addArc each
 * append one path operation and its shadow operation, then move the current point. Before each
 * shadow operation, arcToAngle may insert a corner shadow that turns the running shadow angle to
 * the new edge's angle. reset starts an outline, and createShadowCompatOperation turns the shadow
 * to the end angle and snapshots the shadow list for drawing.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.shadow.ShadowRenderer;

/** A path built from path operations, with the shadow operations that draw its shadow. */
public class ShapePath {

  /**
   * In Android's clockwise, y-down angles 270 degrees points up. It is the default starting shadow
   * angle and the offset added to an edge's direction to get its shadow angle.
   */
  private static final float ANGLE_UP = 270;

  /**
   * The class itself reads and writes these only through the accessors below. currentX/currentY is
   * the end of the last operation and becomes the start of the next edge.
   */
  @Deprecated public float originX;
  @Deprecated public float originY;
  @Deprecated public float currentShadowAngle;
  @Deprecated public float endShadowAngle;
  @Deprecated public float currentX;
  @Deprecated public float currentY;

  /**
   * reset clears these lists in place; they are never replaced.
   */
  public final List<PathOperation> pathOperations = new ArrayList<>();
  public final List<ShadowOperation> shadowOperations = new ArrayList<>();
  /**
   * Only reset writes this flag, setting it to false; isEmpty just reports it.
   */
  public boolean empty;

  /**
   * Starts at (0, 0), with both the current and end shadow angle at 270.
   */
  public ShapePath() {
    reset(0, 0);
  }

  public float getCurrentX() {
    return currentX;
  }

  public final void setCurrentX(float currentX) {
    this.currentX = currentX;
  }

  public float getCurrentY() {
    return currentY;
  }

  public final void setCurrentY(float currentY) {
    this.currentY = currentY;
  }

  public float getOriginX() {
    return originX;
  }

  public final void setOriginX(float originX) {
    this.originX = originX;
  }

  public float getOriginY() {
    return originY;
  }

  public final void setOriginY(float originY) {
    this.originY = originY;
  }

  public final float getCurrentShadowAngle() {
    return currentShadowAngle;
  }

  public final void setCurrentShadowAngle(float currentShadowAngle) {
    this.currentShadowAngle = currentShadowAngle;
  }

  public final float getEndShadowAngle() {
    return endShadowAngle;
  }

  public final void setEndShadowAngle(float endShadowAngle) {
    this.endShadowAngle = endShadowAngle;
  }

  public void lineTo(float x, float y) {
    LinePath operation = new LinePath();
    operation.endX = x;
    operation.endY = y;
    pathOperations.add(operation);
    // The shadow operation captures the current point before it moves, so the edge runs from the
    // old point to (x, y). Updating the current point first would give a zero-length edge.
    EdgeShadowOperation shadowOperation =
        new EdgeShadowOperation(operation, getCurrentX(), getCurrentY());
    // A straight edge does not turn, so the start and end shadow angles are equal. For example,
    // (0,0) to (10,0) has angle 0, which gives 270.
    addShadowOperation(
        shadowOperation, shadowOperation.getAngle() + ANGLE_UP, shadowOperation.getAngle() + ANGLE_UP);

    setCurrentX(x);
    setCurrentY(y);
  }

  public void addArc(
      float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
    ArcPath operation = new ArcPath(left, top, right, bottom);
    operation.setStartAngle(startAngle);
    operation.setSweepAngle(sweepAngle);
    pathOperations.add(operation);
    ArcShadowOperation shadowOperation = new ArcShadowOperation(operation);
    float endAngle = startAngle + sweepAngle;
    // A negative sweep draws the shadow on the inner side, so both angles turn by 180. For
    // example, start 0 with sweep -90 gives shadow angles 180 and 90.
    boolean drawShadowInsideBounds = sweepAngle < 0;
    addShadowOperation(
        shadowOperation,
        drawShadowInsideBounds ? (180 + startAngle) % 360 : startAngle,
        drawShadowInsideBounds ? (180 + endAngle) % 360 : endAngle);

    // Compute the end point of the arc.
    float endX = (left + right) * 0.5f + (right - left) / 2 * (float) Math.cos(Math.toRadians(endAngle));
    float endY = (top + bottom) * 0.5f + (bottom - top) / 2 * (float) Math.sin(Math.toRadians(endAngle));
    // The end point lies on the ellipse in the bounds at endAngle. For bounds (0,0,10,10) and
    // endAngle 90 it gives (5 + 5·cos 90, 5 + 5·sin 90) = (5, 10).
    setCurrentX(endX);
    setCurrentY(endY);
  }

  public final void arcToAngle(float angle) {
    // Nothing to connect when the angle is unchanged, so no zero-sweep arc is added.
    if (getCurrentShadowAngle() == angle) {
      return;
    }

    // Ensure shadow angle is in range 0-360.
    float shadowSweepAngle = (angle - getCurrentShadowAngle() + 360) % 360;

    // A sweep greater than 180 means the shadow angle runs the other way; no arc is added.
    if (shadowSweepAngle > 180) {
      // The sweep is measured clockwise and kept within 0 to 360. From 270 to 0 gives (0 − 270 +
      // 360) % 360 = 90, and an arc is added. From 0 to 270 gives 270, so the method returns early
      // and leaves the current shadow angle unchanged.
      return;
    }

    // A zero-size rect at the current point, so the corner shadow fans out around that single
    // point.
    ArcPath arcPath = new ArcPath(getCurrentX(), getCurrentY(), getCurrentX(), getCurrentY());
    arcPath.setStartAngle(getCurrentShadowAngle());
    arcPath.setSweepAngle(shadowSweepAngle);
    shadowOperations.add(new ArcShadowOperation(arcPath));
    setCurrentShadowAngle(angle);
  }

  /**
   * The order is fixed: first turn the shadow to the operation's start angle, then add the
   * operation, then take its end angle as the new current one.
   */
  public final void addShadowOperation(
      ShadowOperation operation, float startShadowAngle, float endShadowAngle) {
    arcToAngle(startShadowAngle);
    shadowOperations.add(operation);
    setCurrentShadowAngle(endShadowAngle);
  }

  public void reset(float startX, float startY) {
    reset(startX, startY, ANGLE_UP, 0);
  }

  public void reset(
      float startX, float startY, float startShadowAngle, float sweepShadowAngle) {
    setOriginX(startX);
    setOriginY(startY);
    setCurrentX(startX);
    setCurrentY(startY);
    setCurrentShadowAngle(startShadowAngle);
    // The end angle wraps at 360. For example, start 270 with sweep 180 gives 450 % 360 = 90.
    setEndShadowAngle((startShadowAngle + sweepShadowAngle) % 360);
    pathOperations.clear();
    shadowOperations.clear();
    empty = false;
  }

  public boolean isEmpty() {
    return empty;
  }

  /**
   * Appends each operation in order onto the given path without clearing it first.
   */
  public void applyToPath(Matrix transform, Path path) {
    for (PathOperation pathOperation : pathOperations) {
      pathOperation.applyToPath(transform, path);
    }
  }

  public ShadowOperation createShadowCompatOperation(final Matrix transform) {
    // Bring the shadow angle up to the end shadow angle before copying the operations.
    arcToAngle(getEndShadowAngle());

    // The matrix and the list are copied, so later changes to transform or further path calls do
    // not alter the returned operation. The operations inside the list are still shared.
    final Matrix matrix = new Matrix(transform);
    final List<ShadowOperation> operations = new ArrayList<>(shadowOperations);
    return new ShadowOperation() {
      @Override
      public void draw(Matrix unused, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
        for (ShadowOperation shadowOperation : operations) {
          shadowOperation.draw(matrix, shadowRenderer, shadowElevation, canvas);
        }
      }
    };
  }

  public static class LinePath extends PathOperation {
    public float endX;
    public float endY;

    @Override
    public void applyToPath(Matrix transform, Path path) {
      // The operation's own matrix holds the inverse as scratch space. The whole path is moved
      // back into shape space, the line is added in shape coordinates, and the path is then
      // transformed forward again.
      Matrix inverse = matrix;
      transform.invert(inverse);
      path.transform(inverse);
      path.lineTo(endX, endY);
      path.transform(transform);
    }
  }

  public static class ArcPath extends PathOperation {
    /**
     * One rect shared by every ArcPath; applyToPath overwrites it on each call, so it holds no
     * lasting state.
     */
    public static final RectF rectF = new RectF();
    @Deprecated public float left;
    @Deprecated public float top;
    @Deprecated public float right;
    @Deprecated public float bottom;
    @Deprecated public float startAngle;
    @Deprecated public float sweepAngle;

    public ArcPath(float left, float top, float right, float bottom) {
      setLeft(left);
      setTop(top);
      setRight(right);
      setBottom(bottom);
    }

    @Override
    public void applyToPath(Matrix transform, Path path) {
      Matrix inverse = this.matrix;
      transform.invert(inverse);
      path.transform(inverse);
      rectF.set(getLeft(), getTop(), getRight(), getBottom());
      // With forceMoveTo false, a line joins the current point to the arc's start, so the outline
      // stays connected.
      path.arcTo(rectF, getStartAngle(), getSweepAngle(), false);
      path.transform(transform);
    }

    public final float getLeft() {
      return left;
    }

    public final void setLeft(float left) {
      this.left = left;
    }

    public final float getTop() {
      return top;
    }

    public final void setTop(float top) {
      this.top = top;
    }

    public final float getRight() {
      return right;
    }

    public final void setRight(float right) {
      this.right = right;
    }

    public final float getBottom() {
      return bottom;
    }

    public final void setBottom(float bottom) {
      this.bottom = bottom;
    }

    public final float getStartAngle() {
      return startAngle;
    }

    public final void setStartAngle(float startAngle) {
      this.startAngle = startAngle;
    }

    public final float getSweepAngle() {
      return sweepAngle;
    }

    public final void setSweepAngle(float sweepAngle) {
      this.sweepAngle = sweepAngle;
    }
  }

  public abstract static class PathOperation {
    /**
     * Scratch matrix for each operation, filled with the inverse transform during applyToPath.
     */
    public final Matrix matrix = new Matrix();

    public abstract void applyToPath(Matrix transform, Path path);
  }

  /** An operation drawn with a shadow renderer. */
  public abstract static class ShadowOperation {
    /**
     * One shared identity matrix, used by drawIdentity so that drawing with no transform allocates
     * nothing.
     */
    public static final Matrix IDENTITY_MATRIX = new Matrix();

    // Draws with the identity matrix.
    public final void drawIdentity(ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
      draw(IDENTITY_MATRIX, shadowRenderer, shadowElevation, canvas);
    }

    public abstract void draw(Matrix matrix, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas);
  }

  public static class ArcShadowOperation extends ShadowOperation {
    public final ArcPath arcPath;

    public ArcShadowOperation(ArcPath arcPath) {
      this.arcPath = arcPath;
    }

    @Override
    public void draw(Matrix matrix, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
      float arcStartAngle = arcPath.getStartAngle();
      float arcSweepAngle = arcPath.getSweepAngle();
      // A new rect is built from the arc's bounds on each draw, so the shared ArcPath rect is not
      // touched.
      shadowRenderer.drawCornerShadow(
          canvas,
          matrix,
          new RectF(arcPath.getLeft(), arcPath.getTop(), arcPath.getRight(), arcPath.getBottom()),
          shadowElevation,
          arcStartAngle,
          arcSweepAngle);
    }
  }

  public static class EdgeShadowOperation extends ShadowOperation {
    public final LinePath operation;
    public final float startX;
    public final float startY;

    public EdgeShadowOperation(LinePath operation, float startX, float startY) {
      this.operation = operation;
      this.startX = startX;
      this.startY = startY;
    }

    @Override
    public void draw(Matrix matrix, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
      float deltaX = operation.endY - startY;
      float deltaY = operation.endX - startX;
      // The edge shadow is drawn as a zero-height horizontal rect as long as the edge. For
      // example, (0,0) to (3,4) gives width 5.
      RectF rect = new RectF(0, 0, (float) Math.hypot(deltaX, deltaY), 0);
      Matrix transform = new Matrix(matrix);
      // preTranslate then preRotate means each point is first rotated by the edge angle and then
      // moved to the edge start. This lays the horizontal rect along the edge.
      transform.preTranslate(startX, startY);
      transform.preRotate(getAngle());
      shadowRenderer.drawEdgeShadow(canvas, transform, rect, shadowElevation);
    }

    /**
     * The angle is the arctangent of the rise over the run, in degrees between −90 and 90. For
     * example, (0,0) to (3,4) gives about 53.13. When endX equals startX the division gives an
     * infinity, which atan turns into ±90.
     */
    public float getAngle() {
      return (float)
          Math.toDegrees(Math.atan((operation.endY - startY) / (operation.endX - startX)));
    }
  }
}
