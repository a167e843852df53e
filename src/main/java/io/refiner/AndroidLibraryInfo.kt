/*
 * Reports fixed identity values for the Android library, with the OS version read from the device
 * on each access.
 */
package io.refiner

import android.os.Build
import io.refiner.shared.AppInfo
import io.refiner.shared.api.Environment

internal object AndroidLibraryInfo : AppInfo {
    override val appId: String
        get() = "io.refiner"

    override val environment: Environment
        get() = Environment.PROD

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    override val platform = "android"

    override val sdkVersion = "1.2.2"
}
