/*
 * Tests for InfoActivity, opened from the "tentang" item in MainActivity's drawer. A cached about
 * JSON is stored first. With every request failing, the screen shows that cached copy and opens
 * the cached publisher link. With the server working again, the screen shows the fresh server
 * data, and its two images open the publisher and developer links as ACTION_VIEW intents.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        server.showAd(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private static String text(InfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawersTentangShowsTheCachedAboutThenTheFreshOneAndOpensTheLinks() {
        // The cached values differ from the server's, so each assertion shows which source filled
        // the screen.
        GameManager.getInstance(RuntimeEnvironment.getApplication()).setAboutString("{\"KompasTTSAboutApp\":{"
                + "\"name\":{\"title\":\"TTS Lama\",\"description\":\"Versi lama\",\"version\":\"1.0\",\"releasedate\":\"2024-01-01\"},"
                + "\"content\":[{\"description\":\"Isi lama.\"},{\"description\":\"Dua.\"}],"
                + "\"web\":{\"greet\":\"Lihat\",\"name\":\"lama.example\",\"uri\":\"https://lama.example\"},"
                + "\"signature\":{\"greet\":\"Dari\",\"description\":\"Tim Lama\"},\"copyright\":{\"description\":\"Hak cipta 2024\"},"
                + "\"developer\":{\"Name\":\"D\",\"Uri\":\"https://dev.lama.example\",\"ImageUrl\":\"\"},"
                + "\"publisher\":{\"Name\":\"P\",\"Uri\":\"https://pub.lama.example\",\"ImageUrl\":\"\"}}}");
        MainActivity main = TestSupport.openMain();
        // Requests fail only after MainActivity is open, so only InfoActivity's fetch fails.
        server.failAll(true);
        main.findViewById(R.id.menu_drawer_tentang).performClick();
        InfoActivity cached = TestSupport.follow(main);
        idleFor(300);
        assertEquals("TTS Lama", text(cached, R.id.name_title));
        // The description and version are joined with a space: "Versi lama" plus "1.0" gives
        // "Versi lama 1.0".
        assertEquals("Versi lama 1.0", text(cached, R.id.name_desc));
        // Each content description is followed by one space, so the two items give "Isi lama. Dua.
        // ".
        assertEquals("Isi lama. Dua. ", text(cached, R.id.contents));
        // The web greet and name are joined with a space.
        assertEquals("Lihat lama.example", text(cached, R.id.web));
        cached.findViewById(R.id.img_kompas).performClick();
        // img_kompas opens the publisher Uri from the cached JSON.
        assertEquals("https://pub.lama.example", shadowOf(cached).getNextStartedActivity().getDataString());

        server.failAll(false);
        main.findViewById(R.id.menu_drawer_tentang).performClick();
        InfoActivity info = TestSupport.follow(main);
        // The title changing to the server's value shows that the fresh response replaced the
        // cached one.
        idleUntil(() -> text(info, R.id.name_title).equals("Kompas TTS"));
        assertEquals("Teka-teki silang harian berbahasa Indonesia 1.5", text(info, R.id.name_desc));
        assertEquals("2025-01-15", text(info, R.id.name_version));
        assertTrue(text(info, R.id.contents).endsWith("hadiah menarik. Kumpulkan poin dan tukarkan dengan hadiah. "));
        assertEquals("Kunjungi www.example.com", text(info, R.id.web));
        assertEquals("Salam hangat, Tim Kompas TTS", text(info, R.id.signature));
        assertEquals("Hak cipta 2025 Kompas TTS", text(info, R.id.copyright));

        info.findViewById(R.id.img_kompas).performClick();
        Intent publisher = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, publisher.getAction());
        assertEquals("https://publisher.example.com", publisher.getDataString());
        info.findViewById(R.id.img_radyalabs).performClick();
        // img_radyalabs opens the developer link.
        assertEquals("https://dev.example.com", shadowOf(info).getNextStartedActivity().getDataString());
    }
}
