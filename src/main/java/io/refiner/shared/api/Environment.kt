package io.refiner.shared.api

enum class Environment {
    TEST, DEV, PROD;

    /**
     * The server's base URL: the system property `io.refiner.url` when set (a local server),
     * otherwise the environment's fixed base URL.
     */
    val url: String
        get() = System.getProperty("io.refiner.url") ?: getUrl(this)
}
