/*
 * Stand-in for the old support library's android.support.v4.app.FragmentActivity, which Glide
 * 3.7.0's signatures name. Empty: the app passes only AndroidX and android.app types to Glide, so
 * Glide's support-library path never runs. It extends Activity as the original does, which Glide's
 * bytecode relies on.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
