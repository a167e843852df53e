/*
 * Prints a throwable's stack trace to the standard error stream.
 */
package io.refiner.shared

fun printThrowable(t: Throwable) {
    t.printStackTrace()
}
