/*
 * A manual walkthrough that runs the SDK's public calls against a local RefinerServer and prints
 * what happens: the callbacks, the survey started after ping, two submissions from the page and a
 * preview. It asserts nothing except through until, which fails after 20 s of real time.
 */
package io.refiner

import io.refiner.RefinerTesting.idle
import io.refiner.RefinerTesting.nextSurvey
import io.refiner.RefinerTesting.until
import io.refiner.ui.RefinerSurveyActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import refinerserver.RefinerServer

/**
 * Example (not part of the test suite; run with `mvn test -Prefiner-example`): starts the replacement server,
 * points the SDK at it through the io.refiner.url setting, makes the SDK's calls and answers one survey.
 */
@RunWith(RobolectricTestRunner::class)
class RefinerExample {
    @Test
    fun example() {
        val server = RefinerServer()
        System.setProperty("io.refiner.url", server.start())
        println("Replacement server at ${System.getProperty("io.refiner.url")}, project ${server.project}")

        // Each callback only prints its arguments.
        Refiner.onBeforeShow { uuid, config -> println("onBeforeShow $uuid $config") }
        Refiner.onShow { println("onShow $it") }
        Refiner.onComplete { uuid, data -> println("onComplete $uuid $data") }
        Refiner.onClose { println("onClose $it") }
        Refiner.initialize(RuntimeEnvironment.getApplication(), RefinerConfigs(server.project, true))
        // idle runs the main looper's work that is already due, without moving its clock.
        idle()

        Refiner.identifyUser("user-1", linkedMapOf("plan" to "free"), "en")
        Refiner.addToResponse(hashMapOf("build" to "example"))
        Refiner.trackScreen("Home")
        Refiner.ping()
        Refiner.trackEvent("photo_exported")
        // until(100) also moves the main looper's clock on by 100 ms each round, so work posted
        // with a delay runs too.
        until(100) { server.events.isNotEmpty() && server.screens.isNotEmpty() }
        // The loop only ends once nextSurvey returned an intent and stored it in next, so next!!
        // holds.
        val survey = run { var next: android.content.Intent? = null; until(100) { nextSurvey()?.also { next = it } != null }; next!! }
        println("Survey activity started for ${survey.getStringExtra("componentData")}")

        val activity = Robolectric.buildActivity(RefinerSurveyActivity::class.java, survey).setup()
        val page = activity.get().page()
        // A partial submit followed by the full submit of the same form; the server records both,
        // as the wait for two submissions below expects.
        page.postMessage("""{"name":"addToQueue","queueThis":[{"action":"partialSubmitForm","formUuid":"nps-export","data":{"score":10}}]}""")
        page.postMessage("""{"name":"addToQueue","queueThis":[{"action":"submitForm","formUuid":"nps-export","data":{"score":10,"reason":"quick"}}]}""")
        page.postMessage("""{"name":"closingFinished"}""")
        until { server.submissions.size == 2 }
        activity.pause().stop().destroy()

        Refiner.showForm("editor-feedback", isPreview = true)
        until(100) { nextSurvey()?.let { println("Preview started for ${it.getStringExtra("componentData")}") } != null }

        println("Server recorded: contacts=${server.contacts} events=${server.events} screens=${server.screens}")
        println("  views=${server.views} submissions=${server.submissions}")
        server.close()
    }
}
