package com.ncouraged.faarup

import android.app.Application
import app.receivers.MeasurementService

/** Starts the measurement runtime when the `measurement_enabled` setting is on. */
class FaarupApp : Application() {
    var measurement: MeasurementService? = null
        private set

    override fun onCreate() {
        super.onCreate()
        if (resources.getBoolean(R.bool.measurement_enabled)) measurement = MeasurementService(this).apply { start() }
    }
}
