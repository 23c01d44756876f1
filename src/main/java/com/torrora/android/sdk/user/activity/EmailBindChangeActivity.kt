/*
 * Hosts the email rebind flow as two fragment steps in R.id.qg_main_content: a main step and a
 * bind step. Each step's fragment is created lazily once and reused on every switch. On a fresh
 * start onCreate shows the main step, and callers then move between steps through switchStep,
 * which passes the email and code to the bind step as arguments.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.billing.util.EmailChangeBindFragment
import com.billing.util.EmailChangeMainFragment

/**
 *用户绑定更换主界面
 */
class EmailBindChangeActivity : BaseActivity() {
    /**
     * Holds the last fragment passed to showFragment.
     */
    private var currentFragment: Fragment? = null


    /**
     * lazy keeps one instance per step for the activity's lifetime, so returning to a step reuses
     * the same fragment object.
     */
    private val mainFragmentLazy = lazy { EmailChangeMainFragment() }

    private fun getMainFragment(): EmailChangeMainFragment {
        return mainFragmentLazy.value
    }


    private val bindFragmentLazy = lazy { EmailChangeBindFragment() }

    private fun getBindFragment(): EmailChangeBindFragment {
        return bindFragmentLazy.value
    }


    /**
     * 切换fragment
     *
     * 1: 主界面
     * 2: 绑定界面（携带邮箱和验证码）
     */
    fun switchStep(step: Int, email: String?, code: String?) {
        val fragment: Fragment
        // An unknown step returns without changing the screen; for example, step 3 does nothing.
        when (step) {
            1 -> {
                fragment = getMainFragment()
            }
            2 -> {
                fragment = getBindFragment()
                // A new Bundle is set on every switch to step 2, so the bind fragment gets the
                // latest email and code, either of which may be null.
                val bundle = Bundle()
                bundle.putString("email",email)
                bundle.putString("code",code)
                fragment.arguments = bundle
            }
            else -> {
                return
            }
        }
        showFragment(fragment)
    }



    private fun showFragment(fragment: Fragment) {
        Log.d("QGEmailChangeBindAct", fragment.javaClass.simpleName)
        currentFragment = fragment
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.qg_main_content, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Every switch after the first one from onCreate is pushed onto the back stack, so Back
        // returns to the previous step, and Back on the first step closes the activity.
        if (fragmentManager.findFragmentById(R.id.qg_main_content) != null) transaction.addToBackStack(null)
        try {
            // commitAllowingStateLoss lets a switch go through even after state has been saved,
            // though such a change can be lost on restore. Any exception is logged and that switch
            // is dropped.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex " + e.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        // A recreated activity gets its steps and back stack back from the saved state.
        if (savedInstanceState == null) showFragment(getMainFragment())
    }

    companion object {

        fun start(activity: Activity) {
            // The caller's onActivityResult receives this screen's result under request code 508.
            activity.startActivityForResult(Intent(activity, EmailBindChangeActivity::class.java),
                508)
        }
    }
}
