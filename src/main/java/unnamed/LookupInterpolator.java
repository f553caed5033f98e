/*
 * Interpolates linearly between evenly spaced samples in values, returning exactly 0 or 1 for
 * input at or outside those bounds.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class LookupInterpolator implements Interpolator {

	public final float[] values;
	public final float step;

	public LookupInterpolator(final float[] values) {
		this.values = values;
		this.step = 1f / (values.length - 1f);
	}

	@Override
	public float getInterpolation(final float input) {
		if (input >= 1f) {
			return 1f;
		}
		if (input <= 0f) {
			return 0f;
		}

		// min keeps position+1 in range; with 5 values, input 0.6 gives position 2 and weight 0.4.
		// At least two values are needed.
		final int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
		final float quantized = position * step;
		final float difference = input - quantized;
		final float weight = difference / step;

		return values[position] + weight * (values[position + 1] - values[position]);
	}
}
