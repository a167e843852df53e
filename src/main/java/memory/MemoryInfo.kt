package memory

/** Memory left to this process. */
object MemoryInfo {
    /** Bytes the heap can still grow by. */
    @JvmStatic
    fun availableMemory(): Long {
        val runtime = Runtime.getRuntime()
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
    }
}
