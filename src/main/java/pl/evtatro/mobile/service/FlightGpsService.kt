package pl.evtatro.mobile.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.evtatro.mobile.PADApp
import pl.evtatro.mobile.data.api.ApiService
import pl.evtatro.mobile.data.model.GpsPointRequest

/**
 * Started by PilociFragment for the length of a flight. Every GPS fix is sent as a flight trail
 * point; the service stops itself once the server reports that the flight has ended (for example
 * ended by an admin).
 */
class FlightGpsService : GpsTrackingService(
    1003, PADApp.CHANNEL_FLIGHT, "Lot — śledzenie GPS aktywne", "flight_gps_interval"
) {
    override suspend fun send(api: ApiService, point: GpsPointRequest) {
        api.sendFlightGps(point)
    }

    // Checked even when the send failed: the server may refuse points after the end.
    override suspend fun afterSend(api: ApiService) {
        try {
            val resp = api.getMyFlightStatus()
            if (resp.isSuccessful && resp.body()?.isOnFlight == false) {
                withContext(Dispatchers.Main) { stopSelf() }
            }
        } catch (_: Exception) {}
    }
}
