/*
 * Callback with one method, called when a news preview's countdown finishes.
 */
package app.fragments;

public interface OnFinishedListener {

    public void onFinished();

}
