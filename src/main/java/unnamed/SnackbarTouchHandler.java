/*
 * Pauses and resumes a snackbar timeout around touches. On ACTION_DOWN it calls pauseTimeout, but
 * only when parent.F returns true for the child and the touch coordinates. Both calls pass the
 * public callback field, which the constructor does not set.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarTouchHandler {
  public SnackbarManager.b callback;

  public SnackbarTouchHandler(SwipeDismissBehavior<?> behavior) {
    // Set up the various swipe dismiss related properties
    behavior.K(0.1f);
    behavior.J(0.6f);
    behavior.L(0);
  }

  public boolean isSnackbarView(View child) {
    return child instanceof BaseTransientBottomBar.SnackbarBaseLayout;
  }

  public void handleTouch(CoordinatorLayout parent, View child, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        if (parent.F(child, (int) event.getX(), (int) event.getY())) {
          SnackbarManager.b().pauseTimeout(callback);
        }
        break;
      case MotionEvent.ACTION_UP:
      // UP and CANCEL share one branch, so a gesture that a parent takes over also resumes the
      // timer.
      case MotionEvent.ACTION_CANCEL:
        // The touch has ended, so resume the timer
        SnackbarManager.b().restoreTimeoutIfPaused(callback);
        break;
      default:
        break;
    }
  }
}
