/*
 * Stand-in for the game engine's base activity: a plain Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxBaseActivity extends Activity {
}
