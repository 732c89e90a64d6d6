/*
 * Holds the process's Application as App.context and sets up utilcode and the LitePal database at
 * start.
 */
package com.tools.qutaomi

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import org.litepal.LitePal

class App : Application() {

    companion object {
        lateinit var instance: App

        val context: Context
            get() = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the inits below can read App.context.
        instance = this
        // Library content providers do not run here, so utilcode is set up by hand.
        Utils.init(this)
        LitePal.initialize(this)
    }
}
