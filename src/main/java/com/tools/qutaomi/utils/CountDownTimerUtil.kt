/*
 * Abstract CountDownTimer that subclasses complete with onTick and onFinish.
 */
package com.tools.qutaomi.utils

import android.os.CountDownTimer

abstract class CountDownTimerUtil(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval)
