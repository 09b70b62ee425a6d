// Stands in for the Play services process's module install service: answers areModulesAvailable from the modules installed.
package moduleinstall

import android.os.Binder
import android.os.Parcel
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest

class ModuleInstallServer(private val installed: Set<String>) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(ModuleInstallService.DESCRIPTOR)
        val callback = data.readStrongBinder()
        val request = if (data.readInt() != 0) ApiFeatureRequest.createFromParcel(data) else null
        val answer = Parcel.obtain()
        answer.writeInterfaceToken(InstallStatusCallback.DESCRIPTOR)
        answer.writeInt(0)
        answer.writeInt(if (request != null && installed.containsAll(request.features)) 1 else 0)
        try {
            callback.transact(1, answer, null, FLAG_ONEWAY)
        } finally {
            answer.recycle()
        }
        reply?.writeNoException()
        return true
    }
}
