package io.refiner

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import refinerserver.RefinerServer
import io.refiner.ui.RefinerSurveyActivity
import io.refiner.ui.RefinerSurveyFragment
import java.time.Duration

/** Starts the replacement server, points the SDK at it and initialises the SDK once per JVM. */
internal object RefinerTesting {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE)

    fun start(debug: Boolean = true): RefinerServer {
        val server = RefinerServer()
        System.setProperty("io.refiner.url", server.start())
        Refiner.initialize(app, RefinerConfigs(server.project, debug))
        idle()
        return server
    }

    /** Runs the main looper (and the virtual clock by [ms]) until [done], waiting for HTTP answers in between. */
    fun until(ms: Long = 0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle(ms)
        }
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun nextSurvey(): Intent? = shadowOf(app).nextStartedActivity
}

/** The survey sheet's page bridge, as the WebView holds it. */
internal fun RefinerSurveyActivity.page(): RefinerSurveyFragment.MessageBridge {
    val fragment = supportFragmentManager.fragments.single() as RefinerSurveyFragment
    val webView = fragment.requireView().findViewById<android.webkit.WebView>(R.id.refiner_web_view)
    return shadowOf(webView).getJavascriptInterface(RefinerSurveyFragment.JAVASCRIPT_INTERFACE) as RefinerSurveyFragment.MessageBridge
}

internal val Intent.formUuid
    get() = kotlinx.serialization.json.Json.parseToJsonElement(getStringExtra("componentData")!!)
        .let { (it as kotlinx.serialization.json.JsonObject)["uuid"].toString().trim('"') }
