/*
 * Shows a full-screen black sleep screen that hides the system bars and lets the display time out.
 * It stays open until a local broadcast with the close action arrives; it listens for that
 * broadcast from onCreate to onDestroy. It finishes right away if the core is not in a sleep mode
 * when it is created, and it ignores back presses.
 */
package com.obrazo.reception.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obrazo.reception.R
import com.obrazo.reception.business.SleepMode
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger

class BlackSleepActivity : AppCompatActivity(R.layout.activity_black_sleep) {


    companion object {
        @JvmStatic
        fun start(context: Context?) {
            val intent = Intent(context, BlackSleepActivity::class.java)
            // NEW_TASK lets callers without an activity context, such as a broadcast receiver,
            // start this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }
    }

    val logger = ObrazoLogger.getLogger("BlackSleepActivity")

    private val localBroadCastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    private val broadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The isFinishing check stops a repeated close broadcast from calling finish
                // twice.
                if (intent.action == "black_screen_activity_action_close" && !isFinishing) {
                    logger.trace("BroadcastReceiver receive close")
                    finish()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.trace("onCreate")
        // Window features and flags are set before super.onCreate, which adds the layout content;
        // requestWindowFeature must come before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Clearing KEEP_SCREEN_ON lets the device's normal timeout turn the display off.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)



        super.onCreate(savedInstanceState)

        val filter = IntentFilter()
        filter.addAction("black_screen_activity_action_close")
        // The receiver is registered before the sleep-mode check, so the early-finish path still
        // pairs with the unregister in onDestroy.
        localBroadCastManager.registerReceiver(broadcastReceiver, filter)

        if (ObrazoCore.getInstance().sleepMode == SleepMode.None) {
            finish()
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        logger.trace("onWindowFocusChanged,hasFocus:${hasFocus}")
        hideBottomNavigationBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.trace("onDestroy")
        localBroadCastManager.unregisterReceiver(broadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
        logger.trace("onResume")
        hideBottomNavigationBar()
    }

    /**
     * This runs on resume and on every focus change because the system can show the bars again.
     * Sticky immersive mode lets a swipe reveal the bars only briefly.
     */
    fun hideBottomNavigationBar(){
        if (Build.VERSION.SDK_INT >= 19) {
            window.decorView.systemUiVisibility=        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        }
    }
    /**
     * super is not called, so pressing back leaves the screen open.
     */
    override fun onBackPressed() {
        logger.trace("onBackPressed")
    }
}
