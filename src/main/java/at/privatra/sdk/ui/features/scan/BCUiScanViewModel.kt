/*
 * Holds the scan screen's state and turns scanner results and button taps into notifications for
 * the rest of the SDK. Camera permission is read when the fragment assigns permissionService and
 * is kept in a relay, and a true value emits onResume. A new barcode posts a scan event and a
 * tracking event and emits onPause. Dismissing a bottom sheet or dialog emits onResume again. All
 * subscriptions go into disposables, which onCleared disposes.
 */
package at.privatra.sdk.ui.features.scan

import android.Manifest

import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnQrCodeScanned
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__ResultPoint
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__BarcodeCallback
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__BarcodeResult
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.disposables.CompositeDisposable

internal class BCUiScanViewModel(
        private val notificationRepository: NotificationRepository,
        private val providerRepository: ProviderRepository,
        private val settingsRepository: SettingsRepository
) : ViewModel() {
    val disposables: CompositeDisposable = CompositeDisposable()

    private val permissionsGrantedRelay: BehaviorRelay<Boolean> = BehaviorRelay.create()
    val cancelPressed: PublishRelay<Unit> = PublishRelay.create()
    val bluetoothPressed: PublishRelay<Unit> = PublishRelay.create()
    val onPause: PublishRelay<Unit> = PublishRelay.create()
    val onResume: PublishRelay<Unit> = PublishRelay.create()

    /**
     * Assigning this, even null, re-reads the CAMERA permission and pushes the result, and a null
     * service counts as not granted.
     */
    var permissionService: PermissionService? = null
        set(value) {
            field = value
            val permissionGranted = value?.isPermissionGranted(Manifest.permission.CAMERA)
                    ?: false
            permissionsGrantedRelay.accept(permissionGranted)
        }

    /**
     * This is false until permissionService has been assigned.
     */
    val permissionsGranted: Boolean get() = permissionsGrantedRelay.value ?: false
    /**
     * Read from the current config on every access, not cached.
     */
    val showBlueBuy: Boolean get() = settingsRepository.getConfig().getEnableBlueBuy()

    val scanCallback: Lib__BarcodeCallback = object : Lib__BarcodeCallback {
        // Kept for the lifetime of this view model, so duplicates are detected across pauses and
        // resumes.
        private var lastText: String? = null

        override fun barcodeResult(result: Lib__BarcodeResult?) {
            if (result == null) return

            val text = result.text
            // Prevent duplicate scans
            if (text != null && text != lastText) {
                lastText = text
                notificationRepository.post(BCUiScanViewEventOnScan(text))
                // Makes the fragment stop the camera preview after each new result.
                onPause.accept(Unit)

                // The contract id is null when no card provider is set.
                notificationRepository.post(BCUiTrackingEventOnQrCodeScanned(providerRepository.cardProvider?.currentContractId))
            }
        }

        override fun possibleResultPoints(resultPoints: List<Lib__ResultPoint?>?) {
        }
    }

    public override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    init {
        disposables.add(
                permissionsGrantedRelay.hide()
                        .subscribeMain { granted ->
                            if (granted) {
                                onResume.accept(Unit)
                            }
                        }
        )

        // The fragment only forwards button taps, and the events for them are posted here.
        disposables.add(
                cancelPressed.subscribeMain { notificationRepository.post(BCUiScanViewEventOnBackPress()) })
        disposables.add(
                bluetoothPressed.subscribeMain {
                    notificationRepository.post(BCUiScanViewEventShowBtOverlay())
                })

        disposables.add(
                notificationRepository.getBottomSheetViewEvent().subscribeIO {
                    // Other bottom sheet events are ignored, and only a dismissal restarts the
                    // preview.
                    if (it is BCUiEventOnDismiss) {
                        onResume.accept(Unit)
                    }
                }
        )
        disposables.add(notificationRepository.getDialogEvent().subscribeIO {
            // The same rule applies to dialog events.
            if (it is BCUiEventOnDismissDialog) {
                onResume.accept(Unit)
            }
        })
    }
}
