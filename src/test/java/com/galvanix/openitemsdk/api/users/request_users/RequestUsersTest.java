/*
 * A Robolectric test that loads the user list through RequestUsers from the `server` inherited
 * from ServerTest. It checks the users' order and fields and the path that was requested.
 */
package com.galvanix.openitemsdk.api.users.request_users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestUsersTest extends ServerTest {

    @Test
    public void usersLoadFilteredByType() {
        AtomicReference<RequestUsersResponse> response = new AtomicReference<>();
        // getUsers answers asynchronously. The AtomicReference carries the response out of the
        // callback, and await polls it until it is set.
        new RequestUsers().getUsers().subscribe(response::set);
        await(() -> response.get() != null);

        assertNull(response.get().getException());
        List<String> names = new ArrayList<>();
        for (UserContract user : response.get().getUsers()) {
            names.add(user.UserName);
        }
        // The three user names must come back in exactly this order.
        assertEquals(List.of("lkhumalo", "pvanwyk", "tmahlangu"), names);
        UserContract first = response.get().getUsers().get(0);
        assertEquals("9203150234087", first.PersonIdentifier);
        assertEquals(1, first.UserTypeID);
        assertTrue(first.isVaccinated());
        assertTrue(first.hasExpiryDate());
        // requests records each call's path and query. The first one recorded must be the user
        // list endpoint.
        assertTrue(server.requests.get(0).startsWith("/data/UserList.ashx"));
    }
}
