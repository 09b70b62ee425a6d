/*
 * A Timber DebugTree subclass with no overrides of its own.
 */
package at.privatra.sdk.ui.utils.timber

import timber.log.Timber

class TimberDebugTree : Timber.DebugTree()
