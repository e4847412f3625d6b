// Stand-in for Unity's player activity: the engine that hosts the game is not part of this project.
// A plain Activity, so that CustomActivity starts under Robolectric.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
