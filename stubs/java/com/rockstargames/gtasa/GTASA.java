// Stand-in for the game activity (com.rockstargames.gtasa.GTASA) that HomeActivity.startGame
// launches: a plain host on the engine stand-in. It reads the launch extras and starts no game.
package com.rockstargames.gtasa;

import android.content.Intent;
import android.os.Bundle;

import com.nvidia.devtech.NvEventQueueActivity;

public class GTASA extends NvEventQueueActivity {
    public boolean hasMods = false;
    public boolean newStorage = false;
    public boolean isZTE = false;
    public boolean hasConnectCam = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        hasMods = intent.getBooleanExtra("hasMods", false);
        newStorage = intent.getBooleanExtra("newStorage", false);
        isZTE = intent.getBooleanExtra("isZTE", false);
        hasConnectCam = intent.getBooleanExtra("hasConnectCam", false);
        System.out.println("GTASA: hasMods=" + hasMods + " newStorage=" + newStorage
                + " isZTE=" + isZTE + " hasConnectCam=" + hasConnectCam);
    }
}
