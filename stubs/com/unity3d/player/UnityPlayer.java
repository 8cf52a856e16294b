// A plain stand-in for Unity's UnityPlayer: Unity, the host that loads this plug-in, can't be had
// here. It holds only the game's activity, which the plug-in reads; the game sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    // The game's activity, set by Unity (or by whoever plays the game's part)
    public static Activity currentActivity;
}
