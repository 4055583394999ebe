package pl.evtatro.mobile.service

import pl.evtatro.mobile.PADApp
import pl.evtatro.mobile.data.api.ApiService
import pl.evtatro.mobile.data.model.GpsPointRequest

/**
 * Started by PatroleFragment for the length of a patrol. Every GPS fix is sent to the server as a
 * patrol trail point.
 */
class PatrolGpsService : GpsTrackingService(
    1001, PADApp.CHANNEL_PATROL, "Patrol — śledzenie GPS aktywne", "gps_interval"
) {
    override suspend fun send(api: ApiService, point: GpsPointRequest) {
        api.sendGps(point)
    }
}
