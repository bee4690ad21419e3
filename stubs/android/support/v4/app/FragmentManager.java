/*
 * Stand-in for the old support library's android.support.v4.app.FragmentManager, which Glide 3.7.0's
 * signatures name. Empty: the app passes only AndroidX and android.app types to Glide, so Glide's
 * support-library path never runs.
 */
package android.support.v4.app;

public class FragmentManager {
}
