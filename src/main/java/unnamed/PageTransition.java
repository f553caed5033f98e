/*
 * Enumerates page transition styles. Each getAll call builds a new array of all fourteen constants
 * in declaration order, so a caller can change its copy without affecting other callers.
 */
package unnamed;

public enum PageTransition {

	Default,
	Alpha,
	Rotate,
	Cube,
	Flip,
	Accordion,
	ZoomFade,
	ZoomCenter,
	ZoomStack,
	Stack,
	Depth,
	Zoom,
	Scale,
	OverLap;

	public static PageTransition[] getAll() {
		PageTransition[] modes = {
				PageTransition.Default, PageTransition.Alpha, PageTransition.Rotate, PageTransition.Cube,
				PageTransition.Flip, PageTransition.Accordion, PageTransition.ZoomFade,
				PageTransition.ZoomCenter, PageTransition.ZoomStack, PageTransition.Stack,
				PageTransition.Depth, PageTransition.Zoom, PageTransition.Scale,
				PageTransition.OverLap,
		};
		return modes;

	}
}
