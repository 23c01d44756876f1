/*
 * Changes the account password. Each password field has an eye icon that switches it between plain
 * and masked text, and each field has two input filters: InputFilters.noChineseFilter and a
 * 20-character limit. Submit validates both passwords locally and rejects an unchanged password.
 * Only then does it show loading and ask ChangePasswordPresenter for the change, and the presenter
 * answers through the ChangePasswordView callbacks. After success the user confirms a dialog, the
 * screen closes and SdkManager logs out.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.billing.util.ChangePasswordPresenter
import com.billing.util.InputFilters
import com.billing.util.InputValidator
import com.billing.util.MessageDialog
import com.billing.util.ToastHelper

//修改密码界面
class ChangePwdActivity : MvpBaseActivity<ChangePasswordPresenter>(), ChangePasswordPresenter.ChangePasswordView {
    /**
     * These fields are assigned in initViews, which runs from onCreate after the layout is set.
     */
    private var newPwdEye: ImageView? = null
    private var oldPwdEye: ImageView? = null
    private var newPwdInput: EditText? = null
    private var oldPwdInput: EditText? = null
    private var submitButton: TextView? = null


    private fun onBackClick(v: View) {
        finish()
    }

    private fun onOldPwdEyeClick(v: View) {
        // Anything other than the shared HideReturnsTransformationMethod instance counts as
        // masked, so the first tap reveals the text and the next tap masks it again.
        if (oldPwdInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
            oldPwdInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Puts the cursor at the end of the text after the change, or at 0 when there is no
            // text.
            oldPwdInput?.setSelection(oldPwdInput?.text?.length ?: 0)
            oldPwdEye?.setImageResource(R.drawable.hw_eye_open)
        } else {
            oldPwdInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            oldPwdInput?.setSelection(oldPwdInput?.text?.length ?: 0)
            oldPwdEye?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun onNewPwdEyeClick(v: View) {
        // Same toggle as onOldPwdEyeClick, applied to the new-password field and its icon.
        if (newPwdInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
            newPwdInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            newPwdInput?.setSelection(newPwdInput?.text?.length ?: 0)
            newPwdEye?.setImageResource(R.drawable.hw_eye_open)
        } else {
            newPwdInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            newPwdInput?.setSelection(newPwdInput?.text?.length ?: 0)
            newPwdEye?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun onSubmitClick(v: View) {
        val newPwd = newPwdInput?.text.toString()
        val oldPwd = oldPwdInput?.text.toString()
        // The checks run in order. For example, a valid old password with an invalid new one shows
        // the invalid-password toast rather than the equality toast, and equal valid passwords are
        // rejected before any request is sent.
        if (!InputValidator.isPasswordValid(oldPwd) || !InputValidator.isPasswordValid(newPwd)) {
            ToastHelper.show(this, R.string.gs_common_error_password_invalid)
        } else if (newPwd == oldPwd) {
            ToastHelper.show(this, R.string.hw_changePassword_can_not_equal)
        } else {
            showLoading("")
            mPresenter.changePassword(oldPwd, newPwd)
        }
    }

    override fun onChangePasswordFailed(msg: String) {
        // Dismisses the loading shown in onSubmitClick and shows the presenter's message. Both
        // fields keep their input, so the user can retry.
        dismissLoading()
        ToastHelper.show(this, msg)
    }

    override fun onChangePasswordSuccess() {
        dismissLoading()
        // Closing and logging out both wait for the user to confirm the dialog.
        MessageDialog.newInstance().showWithConfirm(supportFragmentManager, getString(R.string.gs_common_msg_success), object : MessageDialog.OnConfirmListener {
            override fun onConfirm() {
                // The screen finishes first, and this activity is then passed as the context for
                // logout.
                finish()
                SdkManager.getInstance().logout(this@ChangePwdActivity)
            }

        })
    }

    fun initViews() {
        newPwdInput = findViewById(R.id.et_new_pw)
        oldPwdInput = findViewById(R.id.et_old_pw)
        submitButton = findViewById(R.id.bt_submit)
        newPwdEye = findViewById(R.id.iv_password_eye_new)
        oldPwdEye = findViewById(R.id.iv_password_eye_old)
        newPwdEye?.setOnClickListener { view: View -> onNewPwdEyeClick(view) }
        oldPwdEye?.setOnClickListener { view: View -> onOldPwdEyeClick(view) }
        submitButton?.isClickable = false
        submitButton?.setOnClickListener { view: View -> onSubmitClick(view) }
        // Assigning the array replaces any filters set in the layout, so these two filters are the
        // only ones on each field.
        newPwdInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        oldPwdInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        // The exit button only finishes, and no result is set because the screen is started
        // without a request code.
        findViewById<View>(R.id.ib_exit)?.setOnClickListener { view: View -> onBackClick(view) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }

    override fun initPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter(this)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, ChangePwdActivity::class.java)
            // Started with plain startActivity, so the caller gets no result from this screen.
            activity.startActivity(intent)
        }
    }
}
