/*
 * Global holder of the DI container; reading it before it is assigned throws.
 */
package dependencies

import org.kodein.di.DI

/** The app's DI container, set up by NexTvApplication. */
object injection {
    lateinit var di: DI
}
