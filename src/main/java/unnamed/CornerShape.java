package unnamed;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class CornerShape extends CornerTreatment {
    public float cornerRadius = -1.0F;

    @Override
    public void getCornerPath(ShapePath path, float angle, float x, float y) {
        // Example: x = 4 and y = 0.5 give a start offset of 2 and an arc diameter of 4.
        path.reset(0.0F, x * y, 180.0F, 180.0F - angle);
        // Arc bounds are a square of twice the scaled size.
        float diameter = x * 2.0F * y;
        path.addArc(0.0F, 0.0F, diameter, diameter, 180.0F, angle);
    }
}
