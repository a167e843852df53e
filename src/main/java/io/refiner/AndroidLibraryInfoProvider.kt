package io.refiner

import pq.a_2
import mq.a_2 as ParamsA

internal object AndroidLibraryInfoProvider : (a_2, ParamsA) -> Any {
    /**
     * Ignores scope and params and returns the same AndroidLibraryInfo object.
     */
    override fun invoke(scope: a_2, params: ParamsA) = AndroidLibraryInfo
}
