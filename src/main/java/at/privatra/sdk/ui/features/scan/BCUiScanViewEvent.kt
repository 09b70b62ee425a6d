package at.privatra.sdk.ui.features.scan

sealed class BCUiScanViewEvent

class BCUiScanViewEventOnScan(val text: String) : BCUiScanViewEvent()

class BCUiScanViewEventOnBackPress : BCUiScanViewEvent()

class BCUiScanViewEventShowBtOverlay : BCUiScanViewEvent()

/** A bottom sheet closed. */
object BCUiEventOnDismiss

/** A dialog closed (posted by MessageService). */
object BCUiEventOnDismissDialog
