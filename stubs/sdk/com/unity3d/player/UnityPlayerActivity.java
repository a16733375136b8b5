package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity: a plain Activity that shows no game. The game's
 * script calls reach the app from stubs/host's AppHost instead.
 */
public class UnityPlayerActivity extends Activity {
}
