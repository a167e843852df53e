/*
 * Resolves the API base URL for an Environment; getUrl just delegates to getBaseUrl, and each
 * listed case returns the same host.
 */
package io.refiner.shared.api

fun getBaseUrl(environment: Environment): String{
    return when(environment){
        Environment.TEST -> "https://api.refiner.io"
        Environment.DEV -> "https://api.refiner.io"
        Environment.PROD -> "https://api.refiner.io"
    }
}

fun getUrl(environment: Environment): String {
    return getBaseUrl(environment)
}
