/*
 * Checks printer choice as PrintManager opens it, in Robolectric with a session from SignedIn,
 * whose next, waitFor and idle helpers the tests use. Each Bluetooth test grants the Bluetooth
 * runtime permissions, enables the shadow adapter, opens the chooser from a print-settings host
 * and moves to its second page, where discovery starts. The tests deliver Bluetooth broadcasts
 * themselves by posting BlueEventMessage on the default EventBus, and then check the chooser's
 * rows, status text or connection manager.
 */
package com.tortarel.juhuotong.speed.ui.print;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.printer.DeviceConnFactoryManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.BlueEventMessage;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.setting.activity.PrintSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Printer choice as PrintManager opens it (a print with no printer chosen for its type opens it): on
 * the Bluetooth page a printer that discovery finds is listed, and tapping it opens the connection to
 * its address (the device call).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChoosePrinterActivityBackendTest {

    @Test
    public void aPrintWithNoPrinterChosenOpensTheChooser() throws Exception {
        SignedIn.logIn();
        PrintSettingsActivity host = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        JSONObject order = new JSONObject();
        order.put("oId", "9211");
        // The order carries only an id; with no printer chosen for the sale type, print is
        // expected to start the chooser, which next then requires.
        new PrintManager(host, PrintTypeEnum.SALE).print(order);
        next(ChoosePrinterActivity.class);
    }

    @Test
    public void foundPrinterTappedIsConnected() throws Exception {
        SignedIn.logIn();
        // Grants the runtime permissions that Bluetooth scanning and connecting call for on newer
        // Android levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be enabled before discovery can start.
        shadowOf(bluetooth).setEnabled(true);
        PrintSettingsActivity host = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        new PrintManager(host, PrintTypeEnum.SALE).showPrintersDialog();
        ChoosePrinterActivity chooser = next(ChoosePrinterActivity.class);
        ((ViewPager) chooser.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The chooser is expected to start discovery once its Bluetooth page shows.
        waitFor(bluetooth::isDiscovering);

        // The device comes from the shadow adapter, and its name and class are set on its shadow;
        // BluetoothClass has no public constructor, hence reflection.
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("GP-M421");
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x0680)));
        // Posted as the found-device broadcast would arrive, with the device in EXTRA_DEVICE.
        EventBus.getDefault().post(new BlueEventMessage(BluetoothDevice.ACTION_FOUND,
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)));
        RecyclerView rows = chooser.findViewById(R.id.rv_blue);
        // More than one row must be laid out before the first, expected to be this device, is
        // tapped.
        waitFor(() -> rows.getChildCount() > 1);
        rows.getChildAt(0).performClick();
        idle(200);
        // The connection manager is expected to hold the tapped device's address.
        assertEquals("00:11:22:33:44:55", DeviceConnFactoryManager.getBlueDeviceConnFactoryManager().getMacAddress());
    }

    @Test
    public void aSearchStartedAgainAfterOneFinishedStopsWhenItFinishes() throws Exception {
        SignedIn.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        PrintSettingsActivity host = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        new PrintManager(host, PrintTypeEnum.SALE).showPrintersDialog();
        ChoosePrinterActivity chooser = next(ChoosePrinterActivity.class);
        ((ViewPager) chooser.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Its text reads 正在搜索 while a search runs and 重新搜索 after one ends.
        TextView status = chooser.findViewById(R.id.tv_dic_status);
        waitFor(() -> bluetooth.isDiscovering() && "正在搜索".equals(status.getText().toString()));
        searchRunsOut(bluetooth);
        assertEquals("重新搜索", status.getText().toString());

        // 重新搜索, while no search runs
        chooser.findViewById(R.id.btn_discover).performClick();
        // The second search must reach the same running state as the first, and end the same way.
        waitFor(() -> bluetooth.isDiscovering() && "正在搜索".equals(status.getText().toString()));
        searchRunsOut(bluetooth);
        assertEquals("重新搜索", status.getText().toString());
    }

    /** Discovery ends by itself, and the system says so. */
    private static void searchRunsOut(BluetoothAdapter bluetooth) {
        // Stops the shadow adapter's discovery so isDiscovering is false, then posts the finished
        // broadcast and idles 200 ms for the chooser to update its status.
        bluetooth.cancelDiscovery();
        EventBus.getDefault().post(new BlueEventMessage(BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)));
        idle(200);
    }
}
