// Stands in for Play services' ModuleInstallClient, its GmsClient, the IModuleInstallService proxy and the IModuleInstallCallbacks stub.
package moduleinstall

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import app.bridge.ServiceBridge
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest
import tasks.CompletionSource

/**
 * Takes feature-name strings and completes with a Boolean, unlike Play services, which takes
 * OptionalModuleApi objects and completes with a ModuleAvailabilityResponse.
 */
class ModuleInstallClient(private val api: ModuleInstallApiClient) {
    /** Completes with true when every feature is installed on the device. */
    fun areModulesAvailable(vararg features: String): CompletionSource {
        val source = CompletionSource()
        ServiceBridge(this, ApiFeatureRequest(features.toList())).accept(api, source)
        return source
    }
}

class ModuleInstallApiClient(private val remote: IBinder) {
    fun getService(): Any = ModuleInstallService(remote)
}

class ModuleInstallService(private val remote: IBinder) {
    @JvmField val descriptor = DESCRIPTOR

    fun transactAndReadException(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService"
    }
}

/** Kind 0 answers areModulesAvailable (code 1): a status code, then whether the modules are available. */
class InstallStatusCallback(private val kind: Int, private val source: CompletionSource) : Binder(), IInterface {
    override fun asBinder() = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (kind != 0 || code != 1) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        val status = data.readInt()
        val available = data.readInt() != 0
        if (status == 0) source.trySetResult(available) else source.trySetException(IllegalStateException("Module install status $status"))
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks"
    }
}
