/*
 * Builds the presenter from initPresenter before super.onCreate, so it is ready for any code that
 * onCreate runs.
 */
package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.torrora.android.sdk.base.BaseActivity

abstract class MvpBaseActivity<P : Any> : BaseActivity() {
    protected lateinit var mPresenter: P

    abstract fun initPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = initPresenter()
        super.onCreate(savedInstanceState)
    }
}
