// Stand-in for the cloud account service, a sign-in service that isn't rebuilt here: the app
// starts signed in with a local account, and signing out clears it.
package cloud

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

class CloudHolder {
    val account = MutableStateFlow<String?>("local")
    val status = account.map { it?.let { "Signed in as $it" } }

    suspend fun signOut() {
        account.value = null
    }
}
