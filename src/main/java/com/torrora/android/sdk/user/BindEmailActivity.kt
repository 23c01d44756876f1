/*
 * Lets the user bind an email to the account by collecting the email, verification code and
 * password through a LoginFormView built over the window's decor view, then passing them to
 * BindEmailPresenter. The presenter answers through the BindEmailView callbacks, and each callback
 * first dismisses the loading dialog shown before the request. Sending a code starts a 60-second
 * countdown on success and resets it on failure. A successful bind records the bound state in
 * AppConfigHolder and closes with finishWithOK, while the exit button closes with finishWithFail.
 * When the product config sets closeBdMailVerify, the code row is hidden.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.billing.util.AppConfigHolder
import com.billing.util.BindEmailPresenter
import com.billing.util.BindListenerHolder
import com.billing.util.ClickListenerWrapper
import com.billing.util.DialogHelper
import com.billing.util.ErrorInfo
import com.billing.util.LoginFormView
import com.billing.util.MessageDialog
import com.billing.util.ToastHelper

/**
 *用户绑定界面
 */
class BindEmailActivity : MvpBaseActivity<BindEmailPresenter>(), BindEmailPresenter.BindEmailView {
    /**
     * Assigned in initViews from onCreate and null before that; every use goes through ?., so a
     * click or callback arriving without it does nothing.
     */
    private var emailView: LoginFormView? = null

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            Intent(activity, BindEmailActivity::class.java).let {
                // The caller's onActivityResult receives this screen's result under request code
                // 507.
                activity.startActivityForResult(it, 507)
            }
        }
    }

    override fun initPresenter(): BindEmailPresenter {
        // The presenter holds this activity as its view, so its results come back through the
        // on... callbacks below.
        return BindEmailPresenter(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.hw_activity_bind_email)
        initViews()
    }

    override fun onDestroy() {
        // A countdown still running would keep this screen alive until it ends.
        emailView?.resetCountdown()
        super.onDestroy()
    }

    private fun onSendCodeClick(v: View) {
        sendVerifyCode()
    }

    private fun onSubmitClick(v: View) {
        // Any missing or empty field stops the submit without a message; loading is shown and the
        // request sent only when all three are present.
        val email = emailView?.getEmail() ?: return
        if (TextUtils.isEmpty(email)) return
        val code = emailView?.getCode() ?: return
        if (TextUtils.isEmpty(code)) return
        val password = emailView?.getPassword() ?: return
        if (TextUtils.isEmpty(password)) return
        showLoading(getString(R.string.qg_msg_committing))
        mPresenter.bindEmail(email, code, password)
    }

    private fun onExitClick(v: View) {
        finishWithFail()
    }

    override fun onSendCodeSuccess() {
        // The countdown starts only after the presenter reports that the code was sent.
        dismissLoading()
        emailView?.startCountdown(60)
        MessageDialog.newInstance().show(supportFragmentManager, getString(R.string.gs_common_msg_send_code_successful))
    }

    override fun onBindSuccess() {
        dismissLoading()
        ToastHelper.show(this, getString(R.string.sdk_bind_success))
        try {
            AppConfigHolder.setEmailBound(true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // finally closes the activity with the OK result even when storing the bound flag
            // throws.
            finishWithOK()
        }
    }

    override fun onSendCodeFailed(error: String) {
        dismissLoading()
        // An exception from the toast or the countdown reset is only logged, and the activity
        // stays open.
        try {
            ToastHelper.show(this, error)
            emailView?.resetCountdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBindFailed(error: ErrorInfo) {
        dismissLoading()
        try {
            // The registered bind-failed listener, if there is one, hears of every failure before
            // the screen reacts; with none registered the call is skipped.
            BindListenerHolder.getBindFailedListener()?.onFailed(error.getCode(), error.getMessage())

            if (error.getCode() == 40045) {//判定邮箱是否已被绑定。弹窗提示
                DialogHelper.showResultDialog(
                    this@BindEmailActivity,
                    getString(R.string.gs_common_title_warning),
                    getString(R.string.hw_accountCenter_email_band), null
                )
            } else {
                ToastHelper.show(this, error.getMessage())
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun sendVerifyCode() {
        val email = emailView?.getEmail() ?: return
        if (TextUtils.isEmpty(email)) return
        showLoading("")
        // The answer arrives through onSendCodeSuccess or onSendCodeFailed.
        mPresenter.requestVerifyCode(email, 2)
    }


    private fun initViews() {
        val rootView: View = window.decorView
        // The form wrapper gets the decor view, so it can reach fields anywhere in the window.
        emailView = LoginFormView(this, rootView)

        val codeLayout = findViewById<View>(R.id.ll_code)

        // With verification turned off, the code row is hidden and focus moves from the email
        // field straight to the password field, skipping the hidden code input.
        if (AppConfigHolder.getInitConfig().productConfig.closeBdMailVerify) {
            codeLayout.visibility = View.GONE
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password

        }

        // Both form buttons are wrapped in ClickListenerWrapper, while the exit button gets a
        // plain listener.
        emailView?.setSubmitListener(ClickListenerWrapper(View.OnClickListener { view: View -> onSubmitClick(view) }))
        emailView?.setSendCodeListener(ClickListenerWrapper(View.OnClickListener { view: View -> onSendCodeClick(view) }))
        findViewById<View>(R.id.ib_exit).setOnClickListener { view: View -> onExitClick(view) }
    }
}
