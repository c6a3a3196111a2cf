/*
 * Listens to a crop view's animation: on end or cancel it sets or clears the view's
 * pending-transform flag, requests a redraw, then runs the optional end action.
 */
package app.crop;

import android.animation.Animator;

import app.dispatch2.RunnableDispatcher;

import si.evlarix.faxapp.camera.CropImage;

public final class CropAnimationListener implements Animator.AnimatorListener {
    public final CropView cropView;
    public final Runnable endAction;

    @Override
    public final void onAnimationStart(Animator animation) {}

    @Override
    public final void onAnimationCancel(Animator animation) {
        // A set flag makes the view's next onDraw reset rotation to 0 and both scales to 1.
        cropView.resetTransformPending = true;
        cropView.postInvalidate();
        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {}

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Clearing the flag keeps whatever rotation and scale the view has when the animation
        // finishes.
        cropView.resetTransformPending = false;
        cropView.postInvalidate();
        if (endAction != null) {
            endAction.run();
        }
    }

    public CropAnimationListener(CropImage cropView, RunnableDispatcher endAction) {
        this.cropView = cropView;
        this.endAction = endAction;
    }
}
