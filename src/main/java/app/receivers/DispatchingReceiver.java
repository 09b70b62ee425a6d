/*
 * Routes each received broadcast to one of several owner objects, choosing the handler by the mode
 * fixed at construction and casting owner to the type that handler needs. Mode 0 checks the intent
 * for two known actions, gates each behind a config flag and posts work to the runtime's worker.
 * The other modes finish an activity, post a battery-state task, push a changed screen orientation
 * over a Flutter channel, classify the active network into an integer code, or restart tracked
 * requests when connectivity returns. Most handlers read or update state held on the owner, such
 * as the last orientation or the connected flag.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.camera.core.impl.SwitchRunnable;

import at.privatra.sdk.ui.libraries.com.google.zxing.client.android.Lib__InactivityTimer;

import callbacks.ResultHandler;

import channels.BinaryChannel;
import channels.DefaultCodec;

import com.google.android.gms.internal.measurement.FeatureFlag;
import com.google.android.gms.internal.measurement.RequestTracker;

import connectivity.ConnectivityWatcher;

import events.BroadcastHost;

import host.HostActivity;

import io.flutter.plugins.camerax.DeviceOrientationManager;
import io.flutter.plugins.camerax.DeviceOrientationManagerFlutterApi;
import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import listeners.RequestRestarter;

import messaging.ChannelHandle;

import network.NetworkTypeTracker;
import network.Platform;
import network.TelephonyDisplayCallback;

import orientation.ScreenOrientation;

import replies.ReplyWrapper;

import requests.TrackedRequest;

import tasks.SwitchFlagTask;
import tasks.SwitchTask;

import util.Snapshots;

/**
 * Broadcast receiver shared by several components; {@code mode} selects which owner handles the broadcast.
 */
public final class DispatchingReceiver extends BroadcastReceiver {

    /**
     * Selects the branch in onReceive, and owner must be of the type that branch casts to, or
     * receiving throws ClassCastException: 0 MeasurementRuntime, 1 WebViewActivity, 2
     * Lib__InactivityTimer, 3 DeviceOrientationManager, 4 NetworkTypeTracker, 5 ConnectivityWatcher,
     * any other unlisted value BroadcastHost.
     */
    public final int mode;
    public final Object owner;

    /**
     * Fixes mode at 0, so broadcasts go to the runtime branch with its null and action checks.
     */
    public DispatchingReceiver(MeasurementRuntime app) {
        mode = 0;
        owner = app;
    }

    public DispatchingReceiver(Object host, int mode) {
        this.mode = mode;
        owner = host;
    }

    @Override
    public final void onReceive(Context ctx, Intent in) {
        switch (mode) {
            case 0:
                // Every logger use below is preceded by requireInitialized on the logger, so a
                // logger that is not yet set up is caught before any message is written.
                MeasurementRuntime runtime = (MeasurementRuntime) owner;
                // A null intent or null action is logged as an error and ignored, so later
                // branches can call action methods without a null check.
                if (in == null) {
                    MeasurementRuntime.requireInitialized(runtime.logger);
                    runtime.logger.error.log("App receiver called with null intent");
                    return;
                }

                String action = in.getAction();
                if (action == null) {
                    MeasurementRuntime.requireInitialized(runtime.logger);
                    runtime.logger.error.log("App receiver called with null action");
                    return;
                }

                // The switch on hashCode narrows the candidates and equals confirms the exact
                // string, so a different action that shares a hash still leaves i at -1. Any
                // unmatched action reaches the default branch and is logged as unknown.
                int i = -1;
                switch (action.hashCode()) {
                    case -1928239649:
                        if (action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                            i = 0;
                        }
                        break;
                    case 1279883384:
                        if (action.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                            i = 1;
                        }
                        break;
                }

                switch (i) {
                    case 0: {
                        FeatureFlag.isEnabled();
                        // When the flag is off the branch breaks with nothing logged and nothing
                        // posted, so a disabled feature leaves no trace.
                        if (!runtime.config.isEnabled(null, MeasurementFlags.TRIGGERS_AVAILABLE_FLAG))
                            break;
                        MeasurementRuntime.requireInitialized(runtime.logger);
                        runtime.logger.verbose.log("App receiver notified triggers are available");
                        // The worker is checked with requireInitialized before post, in the same
                        // way as the logger.
                        MeasurementWorker worker = runtime.worker;
                        MeasurementRuntime.requireInitialized(worker);
                        worker.post(new SwitchTask(runtime, 9));
                        break;
                    }
                    case 1: {
                        if (!runtime.config.isEnabled(null, MeasurementFlags.BATCHES_AVAILABLE_FLAG))
                            break;
                        MeasurementRuntime.requireInitialized(runtime.logger);
                        runtime.logger.verbose.log("[sgtm] App Receiver notified batches are available");
                        MeasurementWorker worker = runtime.worker;
                        MeasurementRuntime.requireInitialized(worker);
                        worker.post(new SwitchTask(this, 10));
                        break;
                    }
                    default:
                        MeasurementRuntime.requireInitialized(runtime.logger);
                        runtime.logger.error.log("App receiver called with unknown action");
                        break;
                }
                break;
            case 1:
                // A null action makes equals return false, so only the exact "close action" string
                // finishes the activity.
                if ("close action".equals(in.getAction())) {
                    ((WebViewActivity) owner).finish();
                }
                break;
            case 2:
                if ("android.intent.action.BATTERY_CHANGED".equals(in.getAction())) {
                    // A missing "plugged" extra defaults to -1, and 0 means no power source, so
                    // both count as unplugged. For example plugged 0 or a missing extra gives
                    // true, and plugged 1 gives false.
                    boolean unplugged = in.getIntExtra("plugged", -1) <= 0;
                    ((Lib__InactivityTimer) owner).handler.post(new SwitchFlagTask(3, this, unplugged));
                }
                break;
            case 3:
                DeviceOrientationManager manager = (DeviceOrientationManager) owner;
                HostActivity activity = manager.activity;
                // Both the display rotation and the configuration orientation are read on every
                // broadcast, and the pair decides the reported value below.
                int rot = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay().getRotation();
                int ornt = activity.getResources().getConfiguration().orientation;
                ScreenOrientation orientation;

                // An orientation other than portrait or landscape falls back to PORTRAIT_UP.
                // Rotations 0 and 90 count as the upright side, for example landscape with
                // rotation 270 gives LANDSCAPE_RIGHT.
                if (ornt != Configuration.ORIENTATION_PORTRAIT) {
                    if (ornt != Configuration.ORIENTATION_LANDSCAPE) {
                        orientation = ScreenOrientation.PORTRAIT_UP;
                    } else if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_90) {
                        orientation = ScreenOrientation.LANDSCAPE_LEFT;
                    } else {
                        orientation = ScreenOrientation.LANDSCAPE_RIGHT;
                    }
                } else {
                    if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_90) {
                        orientation = ScreenOrientation.PORTRAIT_UP;
                    } else {
                        orientation = ScreenOrientation.PORTRAIT_DOWN;
                    }
                }

                // Only a change is sent, so a repeated broadcast with the same result sends
                // nothing. lastOrientation is still written afterwards in every case.
                if (!orientation.equals(manager.lastOrientation)) {
                    ChannelHandle hostApi = manager.deviceOrientationChangeCallback.hostApi;
                    String orientationName = orientation.toString();
                    ResultHandler reply = new ResultHandler(21);
                    DeviceOrientationManagerFlutterApi flutterApi = (DeviceOrientationManagerFlutterApi) hostApi.target;
                    DefaultCodec codec = new DefaultCodec();
                    BinaryChannel messenger = flutterApi.binaryMessenger;
                    // A new channel handle is built on each change, with the pigeon method name
                    // and a fresh DefaultCodec, on the messenger taken from the Flutter API
                    // object.
                    ChannelHandle channel = new ChannelHandle(messenger,
                            "dev.flutter.pigeon.DeviceOrientationManagerFlutterApi.onDeviceOrientationChanged", codec,
                            null);
                    // The payload is a one-element list holding the enum's toString, copied into
                    // an ArrayList before sending, and replies go through a ReplyWrapper around
                    // the ResultHandler.
                    List<String> list = Collections.singletonList(orientationName);
                    channel.send(new ArrayList<>(list), new ReplyWrapper(reply, 18));
                }

                manager.lastOrientation = orientation;
                break;
            case 4:
                NetworkTypeTracker networkTracker = (NetworkTypeTracker) owner;
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService("connectivity");

                // Network type code of the active connection; 0 when it cannot be determined.
                int networkType;
                typeFound:
                {
                    // Code 0 stays when there is no ConnectivityManager or when reading the active
                    // network throws SecurityException.
                    networkType = 0;
                    if (cm != null) {
                        NetworkInfo activeNetwork;

                        try {
                            activeNetwork = cm.getActiveNetworkInfo();
                        } catch (SecurityException e) {
                            break typeFound;
                        }

                        // No active network, or one that is not connected, gives code 1.
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            networkType = 1;
                            break typeFound;
                        }

                        // Mobile types are graded by subtype: GPRS and EDGE give 3, LTE 5, IWLAN 2,
                        // the other listed subtypes 4, unlisted subtypes 6. Other types: wifi gives
                        // 2, WiMAX 5, ethernet 7, the rest 8.
                        switch (activeNetwork.getType()) {
                            case ConnectivityManager.TYPE_MOBILE:
                            case ConnectivityManager.TYPE_MOBILE_DUN:
                            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                switch (activeNetwork.getSubtype()) {
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                        networkType = 3;
                                        break typeFound;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                        networkType = 4;
                                        break typeFound;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        networkType = 5;
                                        break typeFound;
                                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                                        networkType = 2;
                                        break typeFound;
                                    case TelephonyManager.NETWORK_TYPE_NR:
                                        // Below API 29 an NR subtype leaves the code at 0.
                                        if (Platform.sdkLevel >= 29) {
                                            networkType = 9;
                                        }
                                        break typeFound;
                                }

                                networkType = 6;
                                break typeFound;
                            case ConnectivityManager.TYPE_WIFI:
                                networkType = 2;
                                break typeFound;
                            case ConnectivityManager.TYPE_WIMAX:
                                networkType = 5;
                                break typeFound;
                            case ConnectivityManager.TYPE_ETHERNET:
                                networkType = 7;
                                break typeFound;
                        }

                        // Reached only by types that no case above matches, which then get code 8.
                        networkType = 8;
                    }
                }

                // From API 31 an LTE-level code of 5 does not go straight to update. A
                // TelephonyCallback is registered on the main executor and then unregistered, and
                // update is called here only if either call throws a RuntimeException, which
                // records 5. Every other code, and code 5 below API 31, goes to update at once.
                if (Platform.sdkLevel >= 31 && networkType == 5) {
                    try {
                        TelephonyManager tmg = (TelephonyManager) ctx.getSystemService("phone");
                        TelephonyDisplayCallback cb = new TelephonyDisplayCallback(networkTracker);
                        tmg.registerTelephonyCallback(ctx.getMainExecutor(), cb);
                        tmg.unregisterTelephonyCallback(cb);
                    } catch (RuntimeException e) {
                        NetworkTypeTracker.update(networkTracker, 5);
                    }
                } else {
                    NetworkTypeTracker.update(networkTracker, networkType);
                }
                break;
            case 5:
                ConnectivityWatcher watcher = (ConnectivityWatcher) owner;
                // The previous value is kept so that only a real change between connected and
                // disconnected acts. A broadcast that leaves the state as it was does nothing.
                boolean prevConnected = watcher.connected;
                watcher.connected = ConnectivityWatcher.checkConnected(ctx);
                if (prevConnected != watcher.connected) {
                    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + watcher.connected);
                    }

                    RequestRestarter listener = watcher.listener;
                    // Only a change to connected touches requests. A change to disconnected is
                    // logged and then ignored.
                    if (watcher.connected) {
                        // The tracker's requests are read and changed while lockOwner is held, so
                        // other code that synchronizes on the same object does not see them half
                        // updated.
                        synchronized (listener.lockOwner) {
                            RequestTracker tracker = listener.tracker;

                            // Walks the list from Snapshots.copyOf rather than tracker.requests itself,
                            // while clear and start run on each request.
                            Iterator it = Snapshots.copyOf(tracker.requests).iterator();
                            while (it.hasNext()) {
                                TrackedRequest req = (TrackedRequest) it.next();
                                // Finished or cleared requests are left alone. Others are cleared
                                // first, then started, or queued in tracker.pendingRequests while tracker.isPaused is set.
                                if (!req.isFinished() && !req.isCleared()) {
                                    req.clear();

                                    if (!tracker.isPaused) {
                                        // For example, an unfinished request on an unpaused
                                        // tracker is cleared and started again, and on a paused
                                        // tracker it is cleared and added to pendingRequests.
                                        req.start();
                                    } else {
                                        tracker.pendingRequests.add(req);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Any mode outside 0 to 5 lands here and needs a BroadcastHost owner. Its handler
                // runs the posted SwitchRunnable, not the receiving thread.
                BroadcastHost host = (BroadcastHost) owner;
                host.handler.post(new SwitchRunnable(host, 29));
                break;
        }
    }
}
