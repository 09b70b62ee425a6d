package at.privatra.sdk.ui.features.scan

class BCUiScanViewEventOnScan(val text: String)

class BCUiScanViewEventOnBackPress

class BCUiScanViewEventShowBtOverlay

/** A bottom sheet closed. */
object BCUiEventOnDismiss

/** A dialog closed (posted by MessageService). */
object BCUiEventOnDismissDialog
