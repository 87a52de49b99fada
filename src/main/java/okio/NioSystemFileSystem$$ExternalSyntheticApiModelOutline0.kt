package okio

import android.util.CloseGuard

/** Creates a new [CloseGuard]. */
object `NioSystemFileSystem$$ExternalSyntheticApiModelOutline0` {
  /**
   * Call needs a runtime with CloseGuard public; the lint check is suppressed.
   */
  @JvmStatic
  @Suppress("NewApi")
  fun m(): CloseGuard = CloseGuard()
}
