// Stand-in for stately-common 1.x's ensureNeverFrozen (not served for the JVM): freezing exists only in the old
// Kotlin/Native memory model, so on the JVM the check does nothing, as the real one does there.
package co.touchlab.stately

@Suppress("unused")
fun Any.ensureNeverFrozen() {}
