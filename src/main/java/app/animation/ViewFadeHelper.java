/*
 * Fades a view in and out on the activity's UI thread and detaches it from its parent once a
 * fade-out finishes. Both show and hide post their work to the UI thread. The shared target field
 * holds the current view, and the tagNone tag marks it as fading out. When a fade-out ends, it
 * posts postRemove to the GUI layout, which checks the target again and then removes it through
 * removeView, which also clears target.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewPropertyAnimator;

import com.nvidia.devtech.NvEventQueueActivity;
import com.rockstargames.sampnew.R;

public class ViewFadeHelper {
    public NvEventQueueActivity activity = null;
    public ViewGroup target = null;
    public int fadeInDuration = 500;
    public int fadeOutDuration = 500;

    public ViewFadeHelper(NvEventQueueActivity activity, int fadeInDuration, int fadeOutDuration){
        this.activity = activity;
        this.fadeInDuration = fadeInDuration;
        this.fadeOutDuration = fadeOutDuration;
    }

    private void fadeOutAndRemove(){
        // The tag makes a second hide during a running fade-out return early, and hide does
        // nothing without a target.
        if (!isAttached() || target.getTag(R.id.tagNone) != null) return;
        target.setTag(R.id.tagNone, "tagNone");
        createFadeOutAnimator().withEndAction(this::onFadeOutEnd).start();
    }

    private void onFadeOutEnd() {
        if(target == null || target.getParent() == null) return;

        NvEventQueueActivity.getInstance()
                .getGUI()
                .getUiLayout()
                .post(this::postRemove);
    }

    private void postRemove(){
        // Target is checked again because removeView may have cleared it since the post, and a
        // view shown since then (no fade-out tag) stays.
        if(target != null && target.getParent() != null && target.getTag(R.id.tagNone) != null){
            NvEventQueueActivity.getInstance().runOnUiThread(() -> {
                removeIfAttached();
            });
        }
    }

    public void prepareView(){
        // Subclasses override this to create the target view before it fades in
        throw null;
    }

    private void showOnUiThread(){
        if(isAttached()){
            // A view that is already shown and not fading out is left as it is, so repeated show
            // calls don't restart the fade-in.
            if (target.getTag(R.id.tagNone) == null) return;
            target.animate().cancel();
            removeView();
        }

       // createFadeInAnimator reads target, so prepareView has to leave it set.
       prepareView();

        createFadeInAnimator().start();
    }

    public void show(){
        activity.runOnUiThread(this::showOnUiThread);
    }

    public void hide(){
        activity.runOnUiThread(this::fadeOutAndRemove);
    }

    public ViewPropertyAnimator createFadeInAnimator(){
        target.clearAnimation();
        target.setAlpha(0f);
        target.setVisibility(View.VISIBLE);

        return target.animate()
                .alpha(1f)
                .setDuration(fadeInDuration);
    }

    public ViewPropertyAnimator createFadeOutAnimator(){
        target.clearAnimation();
        // Alpha is reset to 1 so the fade starts from full opacity even if a fade-in was cut
        // short.
        target.setAlpha(1f);

        return target.animate()
                .alpha(0f)
                .setDuration(fadeOutDuration);
    }

    public void removeView(){
        if(isAttached() && target.getParent() != null){
            ((ViewManager) target.getParent()).removeView(target);
        }
        // target is cleared even when the view had no parent, so isAttached returns false
        // afterwards.
        target = null;
    }

    public boolean isAttached(){
        return target != null;
    }

    private void removeIfAttached(){
        if(target != null && target.getParent() != null){
            removeView();
        }
    }
}
