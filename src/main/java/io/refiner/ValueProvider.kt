package io.refiner

import pq.a_2
import z3.e_2
import mq.a_2 as ParamsA

internal object ValueProvider : (a_2, ParamsA) -> Any {
    /**
     * Ignores both arguments and returns e_2.c on every call.
     */
    override fun invoke(scope: a_2, params: ParamsA) = e_2.c
}
