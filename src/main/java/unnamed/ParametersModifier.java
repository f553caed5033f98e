package unnamed;

import android.hardware.Camera;

/**
 * Callback that receives camera parameters and returns the parameters to use.
 */
public interface ParametersModifier
{
	Camera.Parameters apply(Camera.Parameters camParams);
}
