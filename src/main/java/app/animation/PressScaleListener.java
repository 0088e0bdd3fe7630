/*
 * Plays a shrink animation on a view when a touch starts and a grow animation when the touch ends
 * or is cancelled. Before starting either one, it ends the other if that one is still running, so
 * the two never overlap.
 */
package app.animation;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.rockstargames.sampnew.R;

public class PressScaleListener implements View.OnTouchListener {

    public final AnimatorSet shrinkAnimator;
    public final AnimatorSet growAnimator;
    public final View view;

    public PressScaleListener(Context context, View view){
        this.view = view;
        // A clickable view keeps receiving the rest of a gesture after ACTION_DOWN, so the up or
        // cancel event that starts the grow animation arrives.
        this.view.setClickable(true);

        shrinkAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.reduce_size);
        growAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.regain_size);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                if(growAnimator.isRunning()) growAnimator.end();

                shrinkAnimator.setTarget(this.view);
                shrinkAnimator.start();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if(shrinkAnimator.isRunning()) shrinkAnimator.end();

                growAnimator.setTarget(this.view);
                growAnimator.start();

                break;
        }

        // Returning false leaves the event to the view's own handling, so its click listener still
        // fires.
        return false;
    }
}
