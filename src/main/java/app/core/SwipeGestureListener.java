/*
 * Turns touches on a view into swipe callbacks: onTouch feeds every event to a GestureDetector,
 * whose inner listener inspects each fling and calls at most one of the four onSwipe methods, only
 * when the fling passes both the distance and the speed limits.
 */
package app.core;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// defines swipe callbacks for binding to a view
public abstract class SwipeGestureListener implements View.OnTouchListener {
    ////////////////
    // Properties
    ////////////////

    private final GestureDetector gestureDetector;

    ////////////////
    // Constructors
    ////////////////

    public SwipeGestureListener (Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    ////////////////
    // Events - the subclass implements these, the handler below triggers them
    ////////////////

    public abstract void onSwipeRight();
    public abstract void onSwipeLeft();

    // optional, empty by default
    public void onSwipeUp(){}
    public void onSwipeDown(){}

    //////////////////
    // Tracker Methods
    //////////////////

    // Bind off Touch to call into the gesture detector
    @Override
    public boolean onTouch(final View view, final MotionEvent ev){
        // Returns the detector's verdict, so the view treats the event as consumed whenever the
        // detector handled it.
        return gestureDetector.onTouchEvent(ev);
    }

    /////////////////////
    // Private Classes
    /////////////////////

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // returning true here lets the detector go on to report flings
        @Override
        public boolean onDown(MotionEvent ev){
            return true;
        }

        @Override
        public boolean onFling (MotionEvent downEvent, MotionEvent upEvent, float xVelocity, float yVelocity){
            // set when the fling counts as a swipe
            boolean handleGesture = false;

            try {
                // displacement in y
                float deltaY = upEvent.getY() - downEvent.getY();
                // displacement in x
                float deltaX = upEvent.getX() - downEvent.getX();

                // The axis with the larger displacement wins, and equal displacements fall to the
                // vertical branch. Example: down at (10, 50) and up at (180, 80) give deltaX 170
                // and deltaY 30, so the horizontal branch runs.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // Distance is in pixels and velocity in pixels per second; with xVelocity 400
                    // the example above reaches onSwipeRight, while a move of 90 pixels is ignored
                    // at any speed.
                    if (Math.abs(deltaX) > 100 && Math.abs(xVelocity) > 100) {
                        // this is a hoizontal swipe
                        if (deltaX > 0) {
                            onSwipeRight();
                        }
                        else {
                            onSwipeLeft();
                        }
                        handleGesture = true;
                    }
                } else {
                    // Same limits as the horizontal case; y grows downward on screen, so a
                    // positive deltaY calls onSwipeDown.
                    if (Math.abs(deltaY) > 100 && Math.abs(yVelocity) > 100) {
                        // this is a vertical swipe
                        if (deltaY > 0) {
                            onSwipeDown();
                        }
                        else {
                            onSwipeUp();
                        }
                        handleGesture = true;
                    }
                }

            }

            catch (Exception e) {
                // Any exception, including one thrown by a subclass callback, is printed, and the
                // fling is then reported as unhandled because handleGesture is still false.
                e.printStackTrace();
            }

            return handleGesture;
        }

    } // end private class GestureListener
}
