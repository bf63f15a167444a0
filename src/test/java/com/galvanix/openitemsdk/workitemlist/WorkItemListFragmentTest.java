package com.galvanix.openitemsdk.workitemlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class WorkItemListFragmentTest extends ServerTest {

    private static long storedUsers() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(UserContract.class).count();
        }
    }

    @Test
    public void guardChoosesATemplateToStartATransaction() {
        AppData.getInstance().setDeviceToken("guard-device-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.nav_work_items).isVisible());

        navigation.setSelectedItemId(R.id.nav_work_items);
        await(() -> activity.findViewById(R.id.lvWorkItems) != null);
        ListView list = activity.findViewById(R.id.lvWorkItems);
        await(() -> list.getAdapter() != null && storedUsers() == 3);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccessTransactionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Weighbridge delivery", OpenItemData.getInstance().currentWorkItem.workItemListItem.Name);
    }

    @Test
    public void residentHasNoWorkItemsTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertFalse(navigation.getMenu().findItem(R.id.nav_work_items).isVisible());
    }
}
