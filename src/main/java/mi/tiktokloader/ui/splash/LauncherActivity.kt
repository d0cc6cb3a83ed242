/*
 * Splash screen that times itself from remote settings and runs an intro animation before handing
 * off to the home screen. onCreate registers on the event bus, initialises remote config, starts a
 * countdown of SettingHelper.splashTime seconds and queues the logo animation, whose end starts
 * the title fade. When the countdown finishes, the app-open ad is shown and HomeActivity opens
 * right away, without waiting for the ad's callback. A SettingUpdateEvent loads that ad when the
 * isSplash setting is on.
 */
package mi.tiktokloader.ui.splash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat

import bility.red.downloader.R

import com.google.common.eventbus.Subscribe
import com.safedk.android.utils.Logger

import mi.tiktokloader.BaseApplication
import mi.tiktokloader.HomeActivity
import mi.tiktokloader.ViewIds
import mi.tiktokloader.ext.DensityUtils
import mi.tiktokloader.event.SettingUpdateEvent
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.utils.EventBusInstance
import mi.tiktokloader.utils.UiUtils

class LauncherActivity : AppCompatActivity() {

    /**
     * Seconds left, rounded up by onTick.
     */
    private var remainingSeconds = 0L
    private var countDownTimer: CountDownTimer?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        EventBusInstance.instance.register(this)
        initSettingHelper()
        startCountdown(SettingHelper.splashTime)
        startLogoAnimation()
        emptyHook()

    }

    override fun onDestroy() {
        EventBusInstance.instance.unregister(this)
        // A splash that is left or recreated opens nothing; a recreated one counts down anew.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    @Subscribe
    public fun onSettingUpdate(event: SettingUpdateEvent) {
        if (SettingHelper.isSplash) {
            BaseApplication.instance.loadAppOpenAd(this)
        }

    }

    private fun emptyHook () {

    }

    private fun startCountdown(remainingSeconds: Long) {

        // Seconds become milliseconds with one-second ticks, so a splashTime of 3 runs 3000 ms.
        // The parameter shadows the field, hence the this@LauncherActivity qualifier below.
        countDownTimer = object : CountDownTimer(remainingSeconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 2400 ms left gives 2 + 1 = 3.
                this@LauncherActivity.remainingSeconds = millisUntilFinished / 1000 + 1
            }

            override fun onFinish() {
                this@LauncherActivity.remainingSeconds = 0
                proceedToHome()
            }
        }.apply {
            start()
        }


    }

    private fun initSettingHelper() {
        try {
            // A failure here is only printed, and the countdown still starts with whatever
            // splashTime holds.
            SettingHelper.initRemoteConfig()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startLogoAnimation() {
        // Target y for the logo is half the screen height less 90 dp; for example, 2000 / 2 - 270
        // = 730 px on a 3x density screen.
        val logoAnimHeight = (UiUtils.getScreenHeight() / 2 - DensityUtils.dp2px(90)).toFloat()
        // post queues the animation on the UI thread's message queue, so it runs after onCreate
        // returns and the logo view is attached.
        findViewById<ImageView>(ViewIds.ivLogo).post { runLogoAnimation(this, logoAnimHeight) }
    }




    private fun startTitleAnimation() {
        findViewById<TextView>(ViewIds.tvAppName).visibility = View.VISIBLE
        val valueAnimator = ValueAnimator.ofFloat(0F, 1F)
        valueAnimator.addUpdateListener { animation -> updateTitleAnimation(this, animation) }
        valueAnimator.duration = 1500
        valueAnimator.start()

        findViewById<LinearLayoutCompat>(ViewIds.llSplashContent).visibility = View.VISIBLE
    }
    private fun openHomeActivity() {
        startActivityLogged(this, Intent(this, HomeActivity::class.java))
        finish()
    }

    fun proceedToHome(){
        // EmptyListener ignores completion, so HomeActivity opens and the splash finishes
        // immediately after the ad is asked to show.
        BaseApplication.instance.showAppOpenAd(this, EmptyListener())
        openHomeActivity()
    }

    companion object {

        // Drops the logo in from the top and fades it in; the title follows when it settles
        private fun runLogoAnimation(activity: LauncherActivity, logoAnimHeight: Float) {
            // The title starts at mid-screen, below the logo's end position, and stays hidden
            // until startTitleAnimation.
            activity.findViewById<TextView>(ViewIds.tvAppName).y = (UiUtils.getScreenHeight() / 2).toFloat()
            activity.findViewById<ImageView>(ViewIds.ivLogo).visibility = View.VISIBLE
            // With the 730 px example, the logo moves from y = 365 at half opacity to 730 fully
            // opaque; the overshoot interpolator briefly carries values past 1.
            val valueAnimator = ValueAnimator.ofFloat(0.5F, 1F)
            valueAnimator.addUpdateListener { animation -> updateLogoAnimation(activity, logoAnimHeight, animation) }
            valueAnimator.interpolator = OvershootInterpolator()
            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    activity.startTitleAnimation()
                }
            })
            valueAnimator.duration = 2500
            valueAnimator.start()
        }

        private fun updateLogoAnimation(activity: LauncherActivity, logoAnimHeight: Float, animation: ValueAnimator) {
            val floatValue = animation.animatedValue as Float
            val logo = activity.findViewById<ImageView>(ViewIds.ivLogo)
            logo.y = logoAnimHeight * floatValue
            logo.alpha = floatValue
        }

        private fun updateTitleAnimation(activity: LauncherActivity, animation: ValueAnimator) {
            // The title's alpha follows the animator's fraction across its 1500 ms.
            val animatedFraction = animation.animatedFraction
            activity.findViewById<TextView>(ViewIds.tvAppName).alpha = animatedFraction
        }

        @JvmStatic
        fun startActivityLogged(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
