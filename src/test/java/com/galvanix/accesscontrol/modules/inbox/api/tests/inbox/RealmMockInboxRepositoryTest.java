/*
 * Builds RealmMockInboxRepository on the default Realm and checks the size and order of its search
 * and load results. Each Single is awaited by a local helper that idles the main looper between
 * short sleeps, so work queued there runs before the result is read.
 */
package com.galvanix.accesscontrol.modules.inbox.api.tests.inbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvanix.accesscontrol.modules.inbox.model.LoadResult;
import com.galvanix.accesscontrol.modules.inbox.model.SearchAction;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilterAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Single;
import io.realm.Realm;

/** The offline repository: its store starts with the local mock messages and a load merges the remote ones. */
@RunWith(RobolectricTestRunner.class)
public class RealmMockInboxRepositoryTest {

    /**
     * Polls up to 800 times at 10 ms, about eight seconds, and returns null on timeout so the
     * caller's assertion fails. subscribe gets no error callback, so a failing Single also leaves
     * result null.
     */
    private static <T> T await(Single<T> single) {
        AtomicReference<T> result = new AtomicReference<>();
        single.subscribe(result::set);
        for (int i = 0; i < 800 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result.get();
    }

    @Test
    public void loadsTheMockMessagesAndSearchesThem() {
        RealmMockInboxRepository repository = new RealmMockInboxRepository(Realm.getDefaultInstance());
        // Lets anything the constructor queued on the main looper run before the first search.
        shadowOf(Looper.getMainLooper()).idle();
        SearchAction all = new SearchAction("", new InboxFilterAll());

        // An empty query with the All filter matches both stored messages.
        assertEquals(2, await(repository.search(all)).getResults().size());
        LoadResult loaded = await(repository.getMessages(all));
        assertEquals(2, loaded.getResults().size());
        // A search for visitor matches both messages, with mock-remote-exit listed first.
        SearchResult visitors = await(repository.search(new SearchAction("visitor", new InboxFilterAll())));
        assertEquals("mock-remote-exit", visitors.getResults().get(0).getMessageGuid());
        assertEquals(2, visitors.getResults().size());
    }
}
