// Stands in for Play services' RemoteCall: runs against the connected client and completes a task.
package remote

interface RemoteInvocation {
    fun accept(client: Any?, completion: Any?)
}
