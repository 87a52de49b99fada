/*
 * Declares an object with no members, so it offers no requests.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice

object CommonApi {

}
