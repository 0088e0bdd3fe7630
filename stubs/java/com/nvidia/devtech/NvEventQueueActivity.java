// Stand-in for the game engine's host activity (com.nvidia.devtech.NvEventQueueActivity): a plain
// host for the launcher's in-game overlay (app.notification). No engine is rebuilt and nothing is
// rendered. It keeps only the members the launcher's code calls, and prints and keeps each response
// the overlay sends to the engine.
package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.rockstargames.sampnew.R;

import app.notification.GameOverlay;

import java.util.ArrayList;
import java.util.List;

public class NvEventQueueActivity extends Activity {
    public static boolean mGamePaused = false;
    private static NvEventQueueActivity instance = null;

    /** Every response received, in order, e.g. "onMenuResponse(3)". */
    public final List<String> responses = new ArrayList<>();

    private FrameLayout parentLayout = null;
    private GameOverlay gui = null;

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The content view is built here, so no layout is needed; GameOverlay finds it by its id.
        parentLayout = new FrameLayout(this);
        parentLayout.setId(R.id.game_ui_layout);
        setContentView(parentLayout);
        // There is no engine surface.
        gui = new GameOverlay(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGamePaused = false;
    }

    @Override
    protected void onPause() {
        mGamePaused = true;
        super.onPause();
    }

    public GameOverlay getGUI() {
        return gui;
    }

    public FrameLayout GetParentLayout() {
        return parentLayout;
    }

    private void record(String response) {
        System.out.println("NvEventQueueActivity: " + response);
        responses.add(response);
    }

    public void onMenuResponse(int action) {
        record("onMenuResponse(" + action + ")");
    }

    public void onScoreBoardClosed(int playerId) {
        record("onScoreBoardClosed(" + playerId + ")");
    }

    public void onScoreBoardVoiceSwitch(int playerId, boolean enabled) {
        record("onScoreBoardVoiceSwitch(" + playerId + ", " + enabled + ")");
    }

    public void onSpeedometerMenuResponse(int itemId) {
        record("onSpeedometerMenuResponse(" + itemId + ")");
    }

    public void onNotificationResponse(int notificationId, int response) {
        record("onNotificationResponse(" + notificationId + ", " + response + ")");
    }
}
