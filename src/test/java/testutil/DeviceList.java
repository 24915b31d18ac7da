package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartactivity.DeviceListActivity;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeDeviceListAPI;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A new account with its seeded home, on the device list screen; its tiles and the screens they open. */
public final class DeviceList {
    public final String phone = SmartHome.newPhone();
    public final int homeId;
    public DeviceListActivity activity;
    public GridView grid;

    public DeviceList() throws Exception {
        SmartHome.register(phone, "secret1");
        SmartHome.signOn(phone, "secret1");
        homeId = SmartHome.newHome(RuntimeEnvironment.getApplication(), "Home " + phone);
    }

    /** Opens the device list, as the login does, and waits for the seeded home's 9 devices. */
    public DeviceList open() throws Exception {
        activity = Robolectric.buildActivity(DeviceListActivity.class, new Intent().putExtra("phone", phone)).setup().get();
        grid = activity.findViewById(R.id.gridview);
        waitForTiles(9);
        return this;
    }

    /** The home's devices as the cloud lists them. */
    public List<DeviceModel> devices() throws Exception {
        GetHomeDeviceListAPI api = new GetHomeDeviceListAPI(RuntimeEnvironment.getApplication());
        api.setHomeId(homeId);
        return JsonUtil.stringToList(SmartHome.call(api, false).getJSONArray("deviceList").toString(), DeviceModel.class);
    }

    public void waitForTiles(int count) throws InterruptedException {
        SmartHome.waitFor(count + " tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
    }

    public DeviceModel device(String subType) {
        return (DeviceModel) grid.getAdapter().getItem(index(subType));
    }

    public int index(String subType) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (((DeviceModel) grid.getAdapter().getItem(i)).getDeviceSubTypeCode().equals(subType)) {
                return i;
            }
        }
        return -1;
    }

    /** "<nickname> 在线|离线" as the tile shows it */
    public String tile(int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        return ((TextView) tile.findViewById(R.id.textView2)).getText() + " " + ((TextView) tile.findViewById(R.id.textView3)).getText();
    }

    /** Taps the device's tile; answers the screen started for request 906, or null. */
    public ShadowActivity.IntentForResult tap(String subType) {
        shadowOf(grid).performItemClick(index(subType));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps the device's tile and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(String subType) throws Exception {
        Intent intent = tap(subType).intent;
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Hands the finished screen's result back to the list, as the system does for request 906. */
    public void returnFrom(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(activity).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
