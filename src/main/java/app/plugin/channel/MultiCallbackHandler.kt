/*
 * Routes many kinds of platform callbacks through one class. The constructor's target holds the
 * object each callback acts on, cast on use to the type that callback needs, and kind picks the
 * branch where one callback serves several uses. Key-event replies are unpacked from JSON and
 * passed to the pending response handler. A location-settings task reports to Dart whether GPS or
 * network location is usable. A method call can open the SDK activity, and success or failure
 * results go to a last-location handler or start location updates.
 */
package app.plugin.channel

import android.content.Intent
import android.location.Location
import android.util.Log

import com.google.android.gms.internal.measurement.EventResponseHandler
import com.google.android.gms.location.LocationSettingsStates
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import com.ncouraged.faarup.PrivatraActivity
import com.ncouraged.faarup.MainActivity

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import keyevent.KeyEventHolder
import lastlocation.LastLocationHandler
import locationerrors.LocationError
import locationsettings.LocationDispatcher
import locationupdates.Handler

import org.json.JSONException
import org.json.JSONObject

class MultiCallbackHandler(
    val target: Any,
    val kind: Int
) : BasicMessageChannel.Reply<Any?>, pd.Consumer, f4.Transformer, f8.OnCompleteListener, f8.OnSuccessListener, f8.OnFailureListener, pd.Function,
    MethodChannel.MethodCallHandler
{
    // Every consumer kind wraps a one-argument function held in target.
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        // Every branch, including else, casts target to a one-argument function and calls it, so
        // kind does not change the outcome here; the result is discarded.
        when (this.kind) {
            1, 2 -> (this.target as Function1<Any?, Any?>)(value)
            3, 4, 5, 6, 7 -> (this.target as Function1<Any?, Any?>)(value)
            15 -> (this.target as Function1<Any?, Any?>)(value)
            else -> (this.target as Function1<Any?, Any?>)(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? {
        // Kind 9 turns a session event into bytes. Every other kind calls target and casts its
        // result to Int?, so a non-null result of another type throws ClassCastException.
        if (this.kind == 9) {
            val sessionEvent = value as SessionEvent

            val encodedSessionEvent =
                SessionEvents.SESSION_EVENT_ENCODER.encode(sessionEvent)
            Log.d(
                "EventGDTLogger",
                "Session Event Type: " + sessionEvent.eventType.name
            )

            // The encoder's string output is turned into bytes with Kotlin's default UTF-8
            // charset.
            return encodedSessionEvent.toByteArray()
        } else {
            return (this.target as Function1<Any?, Any?>)(value) as Int?
        }
    }

    override fun reply(reply: Any?) {
        // Starts as false, so a null reply, or JSON whose handled field cannot be read as a
        // boolean, is reported as not handled; the framework is answered in every case.
        var handled = false

        if (reply != null) {
            try {
                reply as JSONObject
                handled = reply.getBoolean("handled")
            } catch (e: JSONException) {
                Log.e(
                    "KeyEventChannel",
                    "Unable to unpack JSON message: $e"
                )
            }
        }

        ((this.target as KeyEventHolder).pending as EventResponseHandler).onFrameworkResponse(handled)
    }

    override fun onComplete(task: f8.Task) {

        val success = task.isSuccessful()
        val dispatcher = this.target as LocationDispatcher

        // A failed settings task is reported to Dart as location services being disabled, with no
        // result read.
        if (!success) {
            val error = LocationError.locationServicesDisabled
            dispatcher.result.error(error.toString(), error.detail(), null)
            return
        }

        val response = task.getResult() as y7.LocationSettingsResponse?

        if (response != null) {
            val states: LocationSettingsStates? = response.result.locationSettingsStates
            // A flag counts only when the states object is present. For example, GPS unusable and
            // network usable gives success(true); both unusable gives false.
            val isGpsUsable = (states != null) && states.isGpsUsable
            val isNetworkUsable = (states != null) && states.isNetworkLocationUsable
            dispatcher.result.success(isGpsUsable || isNetworkUsable)
        } else {
            // A successful task with a null response is treated the same as a failure.
            val error = LocationError.locationServicesDisabled
            dispatcher.result.error(error.toString(), error.detail(), null)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method){
            "open" -> {
                // Missing arguments fall back to empty strings and false, so the activity is still
                // started with every extra set.
                val appScheme = call.argument<String>("appScheme") ?: ""
                val sdkHost = call.argument<String>("sdkHost") ?: ""
                val isSandbox = call.argument<Boolean>("isSandbox") ?: false
                val activity = this.target as MainActivity
                val intent = Intent(activity, PrivatraActivity::class.java)
                intent.putExtra("sdkHost", sdkHost)
                intent.putExtra("appScheme", appScheme)
                intent.putExtra("isSandbox", isSandbox)
                activity.startActivity(intent)
                // Dart gets its reply right after startActivity, without waiting for the new
                // activity.
                result.success(null)
            }
            "close" -> {
                // Closing needs no action; the reply completes Dart's awaited call.
                result.success(null)
            }
            else -> {
                // Any method name other than open and close is reported back to Dart as not
                // implemented.
                result.notImplemented()
            }
        }
    }

    override fun onSuccess(value: Any?) {
        when(this.kind){
            11->{
                val locationSettingsResponse = value as y7.LocationSettingsResponse?

                val handler = this.target as Handler
                // Kind 11: the settings check passed, so updates are requested with
                // handler.options.
                handler.requestUpdates(handler.options)
            }
            else -> {
                // Any kind other than 11 forwards the value as a Location, null included, to the
                // last-location handler.
                val location = value as Location?
                (this.target as LastLocationHandler).onLocation(location)
            }
        }
    }

    override fun onFailure(e: Exception) {
        // Ignores kind and the exception's content; target must be a LastLocationHandler, and the
        // failure is always reported as an error while acquiring position.
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        (this.target as LastLocationHandler).onError(LocationError.errorWhileAcquiringPosition)
    }
}
