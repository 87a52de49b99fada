/*
 * Sets the old API address with updateApiUrl and checks which gateway base getWangGuanUrl
 * prepends, so each case switches the environment before asking. A leading slash on the path is
 * dropped, paths starting webapi/jht gain a jht/ prefix, and erp/ or user/ paths are kept as
 * given.
 */
package com.tortarel.jht.basemodule.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which server a gateway path goes to, by the environment of the old API address. */
@RunWith(RobolectricTestRunner.class)
public class ApiUrlConstantTest {

    private final ApiUrlConstant c = ApiUrlConstant.getInstance();

    @Test
    public void jhtPathsGoToTheGatewayOfTheOldAddressEnvironment() {
        ApiUrlConstant.updateApiUrl(c.getOLD_API_TEST());
        // Under the test address, /webapi/jht/api/order/list becomes WANG_GUAN_TEST plus
        // jht/webapi/jht/api/order/list, the same result as without the slash.
        assertEquals(c.getWANG_GUAN_TEST() + "jht/webapi/jht/api/order/list",
                ApiUrlConstant.Companion.getWangGuanUrl("webapi/jht/api/order/list"));
        assertEquals(c.getWANG_GUAN_TEST() + "jht/webapi/jht/api/order/list",
                ApiUrlConstant.Companion.getWangGuanUrl("/webapi/jht/api/order/list"));
        assertEquals(c.getWANG_GUAN_TEST() + "erp/webapi/x", ApiUrlConstant.Companion.getWangGuanUrl("/erp/webapi/x"));

        ApiUrlConstant.updateApiUrl(c.getOLD_API_PRE());
        assertEquals(c.getWANG_GUAN_PRE() + "erp/webapi/x", ApiUrlConstant.Companion.getWangGuanUrl("erp/webapi/x"));
    }

    @Test
    public void otherPathsGoToTheUserCentreAndUnknownAddressesToRelease() {
        ApiUrlConstant.updateApiUrl(c.getOLD_API_DEV());
        assertEquals(c.getWANG_GUAN_DEV() + "user/login", ApiUrlConstant.Companion.getWangGuanUrl("/user/login"));
        assertEquals(c.getWANG_GUAN_DEV() + "user/login", ApiUrlConstant.Companion.getWangGuanUrl("user/login"));

        // An address matching no known environment routes to the release gateway, yet getApiUrl
        // still returns it unchanged.
        ApiUrlConstant.updateApiUrl("https://some.other.host");
        assertEquals(c.getWANG_GUAN_RELEASE() + "jht/webapi/jht/api/a", ApiUrlConstant.Companion.getWangGuanUrl("webapi/jht/api/a"));
        assertEquals("https://some.other.host", ApiUrlConstant.getApiUrl());
    }
}
