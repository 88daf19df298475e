/*
 * Robolectric tests of IamatServerApi against the local ContentServer. initIamat fetches a tag's
 * metadata and then the info of its first atcode, and it keeps both on the singleton. The
 * singleton is reset to null before each test so that fields set by an earlier test do not carry
 * over. An unknown tag leaves both fields null. A tag whose metadata lists no atcodes sets
 * mMetadata but leaves mAtcode null.
 */
package com.ralvirix.dalealanota.networkIamat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvirix.dalealanota.ContentServer;
import com.ralvirix.dalealanota.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IamatServerApiTest {

    private ContentServer mServer;

    @Before
    public void serve() throws Exception {
        mServer = new ContentServer();
        IamatServerApi.mInstance = null;
    }

    @After
    public void stopServing() {
        mServer.stop();
    }

    @Test
    public void initIamatKeepsTheTagsMetadataAndItsFirstAtcode() throws Exception {
        final IamatServerApi api = IamatServerApi.getInstance();
        api.initIamat("karaoke");
        assertTrue(Host.idleUntil(() -> api.mAtcode != null, 5000));
        assertEquals("noche-de-karaoke", api.mMetadata.atcodes[0].atcode);
        assertEquals("Noche de karaoke", api.mAtcode.fullname);
        // Only the sum is checked, so two entries pass whether they are split as menu or teams.
        assertEquals(2, api.mAtcode.menu.length + api.mAtcode.teams.length);
        assertEquals("{\"room\":\"karaoke\",\"enabled\":true}", api.mAtcode.chat.toString());

        // the Observable forms fetch the same
        assertEquals("noche-de-karaoke", api.service.getMetadata("karaoke").toBlocking().first().atcodes[0].atcode);
        assertEquals("Noche de karaoke", api.service.getAtcodeInfo("noche-de-karaoke").toBlocking().first().fullname);
    }

    @Test
    public void anUnknownTagLeavesBothUnsetAndATagWithNoAtcodeItsAtcode() throws Exception {
        final IamatServerApi api = IamatServerApi.getInstance();
        api.initIamat("nadie");
        // The test waits for the metadata request to show up and then half a second more, so any
        // late response has been applied before the nulls are checked.
        Host.idleUntil(() -> mServer.requests.contains("/metadata/atcodes/nadie"), 5000);
        Host.idleUntil(() -> false, 500);
        assertNull(api.mMetadata);
        assertNull(api.mAtcode);

        // a tag with no atcode: its metadata only
        api.initIamat("sin-eventos");
        assertTrue(Host.idleUntil(() -> api.mMetadata != null, 5000));
        Host.idleUntil(() -> false, 500);
        assertEquals(0, api.mMetadata.atcodes.length);
        assertNull(api.mAtcode);
    }
}
