package io.refiner.shared

import fq.b_2

object LibKoinContext {
    /**
     * Reading this before initShared assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var koinApp: b_2
}
