package extensions

import android.view.View
import androidx.fragment.app.Fragment
import app.navigation.FindNavControllerFn
import app.navigation.NavigationController

/** The controller that androidx.navigation tags on the nav host's view, looked up from this fragment's view. */
fun Fragment.navController(): NavigationController =
    generateSequence(requireView()) { it.parent as? View }.firstNotNullOf(FindNavControllerFn)
