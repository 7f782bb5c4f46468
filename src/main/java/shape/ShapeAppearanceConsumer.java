package shape;

import com.google.android.material.shape.ShapeAppearanceModel;

/** Accepts a shape appearance model. */
public interface ShapeAppearanceConsumer {
  /** Applies the given shape appearance model. */
  public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
