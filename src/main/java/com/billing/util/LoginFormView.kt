/*
 * Drives an email, password and verification-code login form inside an existing view tree. The
 * constructor looks up each widget by id under parentView and wires its listeners, and any widget
 * missing from the layout stays null and is skipped. Text watchers toggle the clear and
 * show-password icons, strip CJK ideographs from the password and re-run form validation. Callers
 * register submit and send-code listeners, then read values through getEmail and getPassword,
 * which show a toast and return an empty string on invalid input; getCode does the same unless the
 * product config turns verification off. After a send, startCountdown locks the send button until
 * the timer ends or resetCountdown runs.
 */
package com.billing.util

import android.app.Activity
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkHolder
import java.lang.ref.WeakReference

class LoginFormView(activity: Activity?, parentView: View) {
    private var activity: Activity? = activity
    private var rootView: View
    private var emailLayout: LinearLayout?
    private var codeLayout: LinearLayout?
    private var passwordLayout: LinearLayout?
    private var emailInput: EditText?
    private var passwordInput: EditText?
    private var codeInput: EditText?
    private var emailClear: ImageView?
    private var passwordClear: ImageView?
    private var passwordEye: ImageView?
    private var submitButton: Button?
    private var sendCodeButton: Button?
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private var submitListener: View.OnClickListener? = null
    private var sendCodeListener: View.OnClickListener? = null
    /**
     * When true, typing leaves the show-password icon's visibility alone and only the clear icon
     * follows the text.
     */
    private var passwordMode = false
    private var countDownTimer: CountDownTimer? = null

    init {
        this.rootView = parentView
        this.emailLayout = rootView.findViewById(R.id.ll_email)
        this.codeLayout = rootView.findViewById(R.id.ll_code)
        this.passwordLayout = rootView.findViewById(R.id.ll_password)
        this.emailInput = rootView.findViewById(R.id.et_email)
        this.passwordInput = rootView.findViewById(R.id.et_password)
        this.codeInput = rootView.findViewById(R.id.et_code)
        this.emailClear = rootView.findViewById(R.id.iv_email_clear)
        this.passwordClear = rootView.findViewById(R.id.iv_password_clear)
        this.passwordEye = rootView.findViewById(R.id.iv_password_eye)
        this.submitButton = rootView.findViewById(R.id.btn_submit)
        this.sendCodeButton = rootView.findViewById(R.id.btn_send_code)
        setupListeners()
    }

    // 封装获取字符串资源的逻辑
    private fun getResourceString(resId: Int): String {
        // Strings come from the activity held by SdkHolder, not from the activity passed to the
        // constructor.
        return SdkHolder.instance().activity().resources.getString(resId)
    }

    // 检查各输入框的内容是否有效
    private fun isFormValid(): Boolean {
        // A widget absent from the layout counts as valid, so a form without that field is not
        // blocked by it.
        val emailValid = emailInput == null || InputValidator.isValidEmail(emailInput?.text.toString())
        val passwordValid = passwordInput == null || InputValidator.isValidPassword(passwordInput?.text.toString())
        val codeValid = when {
            codeInput == null -> true // 无验证码输入框，视为有效
            // Only GONE skips the code check; an INVISIBLE code row is still validated.
            codeLayout?.visibility == View.GONE -> true // 验证码布局隐藏，视为有效
            else -> InputValidator.isValidCode(codeInput?.text.toString())
        }
        return emailValid && passwordValid && codeValid
    }

    private fun setupListeners() {
        // Caps passwords at 20 characters and emails at 50, in addition to the shared filter from
        // InputFilters.
        passwordInput?.filters = arrayOf(InputFilters.create(), InputFilter.LengthFilter(20))
        emailInput?.filters = arrayOf(InputFilters.create(), InputFilter.LengthFilter(50))

        // 邮箱输入框监听
        emailInput?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable) {
                if (getEmailInput()?.text.toString() != "") {
                    emailClear?.visibility = View.VISIBLE
                } else {
                    emailClear?.visibility = View.GONE
                }
                isFormValid()
            }
        })
        emailInput?.setOnClickListener {
        }
        // 设置邮箱清除按钮
        emailClear?.setOnClickListener {
            emailInput?.setText("")
        }

        // 密码输入框监听
        passwordInput?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable) {
                // 删除密码中的中文字符
                if (s.isNotEmpty()) {
                    // Walks backwards so a deletion never shifts characters not yet visited: for
                    // "a中b", index 2 keeps b, index 1 removes 中 leaving "ab", and index 0 keeps a.
                    // Each delete re-enters this watcher, which may shorten s further, so indices
                    // past the new end are skipped.
                    for (i in s.length - 1 downTo 0) {
                        if (i >= s.length) continue
                        val c = s[i]
                        // This range is the CJK Unified Ideographs block; all other characters are
                        // kept.
                        if (c in '\u4E00'..'\u9FFF') {
                            s.delete(i, i + 1)
                        }
                    }
                }
                // Read after the stripping above, so a password typed only in ideographs ends up
                // empty and hides both icons.
                if (passwordInput?.text.toString() != "") {
                    if(!passwordMode){
                        passwordEye?.visibility = View.VISIBLE
                    }
                    passwordClear?.visibility = View.VISIBLE
                }else {
                    if(!passwordMode){
                        passwordEye?.visibility = View.GONE
                    }
                    passwordClear?.visibility = View.GONE
                }
                isFormValid()
            }
        })

        passwordEye?.setOnClickListener {
            // Identity comparison against the singleton: any other method, including the initial
            // password masking, switches the field to visible text.
            if(passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()){
                passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance();
                // Moves the cursor back to the end of the text after the display mode changes.
                passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
                passwordEye?.setImageResource(R.drawable.hw_eye_open)
            } else {
                passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance();
                passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
                passwordEye?.setImageResource(R.drawable.hw_eye_close)
            }
        }

        // 设置密码清除按钮
        passwordClear?.setOnClickListener {
            passwordInput?.setText("")
        }

        // 验证码输入框监听
        codeInput?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable) {
                isFormValid()
            }
        })

        // 设置提交按钮点击事件（如果提供了外部监听器）
        submitButton?.setOnClickListener {
            submitListener?.onClick(it)
        }

        // 设置发送验证码按钮点击事件（如果提供了外部监听器）
        sendCodeButton?.setOnClickListener {
            // getEmail shows the invalid-email toast itself; the caller's listener runs only when
            // the returned value passes the same check, or when there is no email field.
            if (emailInput == null || InputValidator.isValidEmail(getEmail())) {
                sendCodeListener?.onClick(it)
            }
        }
    }

    fun getEmailInput(): EditText? {
        return emailInput
    }

    fun getEmail(): String {
        // With no email field, calling toString on the null text gives the string "null", which is
        // then validated like any other input.
        val email = emailInput?.text.toString()
        if (!InputValidator.isValidEmail(email)) {
            val errorMsg = getResourceString(R.string.gs_common_error_email_invalid)
            ToastHelper.show(activityRef.get(), errorMsg)
            return ""
        }
        return email
    }


    fun getPassword(): String {
        val password = passwordInput?.text.toString()
        if (!InputValidator.isValidPassword(password)) {
            val errorMsg = getResourceString(R.string.gs_common_error_password_invalid)
            ToastHelper.show(activityRef.get(), errorMsg)
            return ""
        }
        return password
    }

    fun getCode(): String {
        val code = codeInput
        // 验证码有效时直接返回
        if (code != null) {
            if (InputValidator.isValidCode(code.text.toString())) {
                return code.text.toString()
            }
        }

        val context = activityRef.get()
        // 检查是否开启无验证码配置
        val productConfig = AppConfigHolder.get().getProductConfig()
        // When verification is switched off in the product config, this fixed string is returned
        // instead of showing an error.
        if (productConfig.closeBdMailVerify) {
            return "000000"
        }

        // An empty field gets the empty-code message; a bad code or a missing code field gets the
        // invalid-code message.
        val resId = when {
            code != null && code.text.toString().isEmpty() -> R.string.gs_common_error_code_empty
            else -> R.string.gs_common_error_code_invalid
        }

        val toastMsg = getResourceString(resId)
        ToastHelper.show(context, toastMsg)
        return ""
    }

    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    fun setSendCodeListener(listener: View.OnClickListener?) {
        this.sendCodeListener = listener
    }

    fun startCountdown(seconds: Int) {
        // Disabled first so a code cannot be requested again during the countdown; onFinish
        // restores the label and re-enables the button.
        sendCodeButton?.isEnabled = false
        // Ticks every second, and the label shows whole seconds left by integer division, so 59400
        // ms remaining reads "59s".
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendCodeButton?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                sendCodeButton?.text = getResourceString(R.string.gs_common_btn_send_code)
                sendCodeButton?.isEnabled = true
            }
        }
        countDownTimer?.start()
    }

    fun resetCountdown() {
        // Cancelling stops pending ticks, so onFinish cannot later overwrite the label restored
        // below.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        sendCodeButton?.text = getResourceString(R.string.gs_common_btn_send_code)
        sendCodeButton?.isEnabled = true
    }

    // 公共方法：清除所有输入框的值
    fun clearInputs() {
        // Each setText fires that field's text watcher, so the clear icons hide and validation
        // runs again.
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }
}
