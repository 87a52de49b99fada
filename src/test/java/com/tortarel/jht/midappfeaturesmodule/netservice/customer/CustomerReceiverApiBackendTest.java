/*
 * Saves addresses through CustomerReceiverApi against the server from BackendServer.shared() and
 * reads them back with getReceiverAddressList. Every call goes through await, which idles the main
 * looper until the observer finishes. Each test uses its own customer id, 3001 or 3002.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.rxjava3.observers.TestObserver;
import stubs.backend.BackendServer;

/**
 * A customer's delivery address saved against the backend stand-in reads back through the
 * address list call; of its addresses only the one last set as default (设为默认) reads default.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerReceiverApiBackendTest {

    /**
     * Up to 1000 waits of 10 ms, about 10 s, with the main looper idled between them. Afterwards
     * it checks only that no error arrived, so a call still pending shows up later as missing
     * values.
     */
    private static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        for (int i = 0; i < 1000 && !observer.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer.assertNoErrors();
    }

    @Test
    public void savedAddressShowsInTheCustomersAddressList() throws Exception {
        BackendServer.shared();
        AddressModel address = new AddressModel();
        address.cusId = "3001";
        address.contact = "李女士";
        address.mobile = "13900000009";
        address.state = "广东省";
        address.city = "广州市";
        address.district = "海珠区";
        address.address = "新港路8号";
        // save is turned into an Observable so the same await helper applies.
        await(CustomerReceiverApi.save(address).toObservable().test());

        // The one list emitted by the call.
        List<ArrayList<AddressModel>> lists = await(CustomerReceiverApi.getReceiverAddressList("3001").test()).values();
        ArrayList<AddressModel> list = lists.get(0);
        assertEquals(1, list.size());
        assertEquals("新港路8号", list.get(0).address);
        assertEquals("3001", list.get(0).cusId);
    }

    @Test
    public void onlyTheAddressLastSetAsDefaultReadsDefault() throws Exception {
        BackendServer.shared();
        for (String contact : new String[]{"张三", "李四"}) {
            AddressModel address = new AddressModel();
            address.cusId = "3002";
            address.contact = contact;
            address.address = contact + "的店";
            // Only the first contact is saved as default.
            address.isDefault = contact.equals("张三");
            await(CustomerReceiverApi.save(address).toObservable().test());
        }
        AddressModel li = await(CustomerReceiverApi.getReceiverAddressList("3002").test()).values().get(0).stream().filter(a -> a.contact.equals("李四")).findFirst().get();
        li.isDefault = true; // 设为默认
        // The model read back from the list is saved again, rather than a new one, so it carries
        // what the list returned for that address.
        await(CustomerReceiverApi.save(li).toObservable().test());

        List<String> defaults = await(CustomerReceiverApi.getReceiverAddressList("3002").test()).values().get(0).stream().filter(a -> a.isDefault).map(a -> a.contact).collect(Collectors.toList());
        // Only the second contact reads as default, so setting it must have cleared the first
        // contact's flag.
        assertEquals(List.of("李四"), defaults);
    }
}
