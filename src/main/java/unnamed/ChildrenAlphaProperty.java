/*
 * Animatable property that stores a ViewGroup's alpha in a view tag and copies that alpha onto
 * each child.
 */
package unnamed;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

/**
 * Alpha property of a ViewGroup that is applied to all of its children.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    public static final Property<ViewGroup, Float> childrenAlpha = new ChildrenAlphaProperty("childrenAlpha");

    @Override
    public Float get(ViewGroup object) {
        // With no tag set yet, the group reports full opacity, 1.0.
        Float alpha = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        return alpha != null ? alpha : 1.0F;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        // Unboxing throws NullPointerException for a null value. Only the children present now are
        // updated; children added later keep their own alpha.
        float alpha = (float)value;
        object.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(alpha));
        int i = 0;

        for(int count = object.getChildCount(); i < count; ++i) {
            object.getChildAt(i).setAlpha(alpha);
        }

    }
}
