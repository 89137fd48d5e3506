/*
 * Robolectric tests of the static Constantes helpers, each asserting exact values: the password
 * hash, day and minute differences, two date formats, and the image copy into siraImages using
 * pictures made by AppTest.picture.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tellerex.sira.tools.Constantes;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConstantesTest {

    /** The password hash is the lowercase SHA-256 hex the server holds, leading zeros kept. */
    @Test
    public void crypterIsLowercaseSha256Hex() {
        assertEquals("7f9f4f4122fe75c1ecea7ec4c6e48c4348c78232bc270619128788da0fbac535", Constantes.crypter("sira2024"));
    }

    /** Whole days and minutes between dates, whichever comes first; dd-MM-yyyy and yyyy-MM-dd read as local dates, else 0 or null. */
    @Test
    public void dates() {
        // A fixed start in epoch milliseconds keeps the results independent of the clock.
        Date start = new Date(1700000000000L);
        // 23 hours is less than one whole day, so the difference truncates to 0.
        assertEquals(0, Constantes.substractDates(start, new Date(start.getTime() + 23 * 3600000L)));
        // 36 hours with the later date first still gives 1: the order does not matter, and 1.5
        // days truncate to 1.
        assertEquals(1, Constantes.substractDates(new Date(start.getTime() + 36 * 3600000L), start));
        // 90 seconds truncate to 1 minute.
        assertEquals(1, Constantes.diffInMinutes(start, new Date(start.getTime() + 90000)));
        // 31 minutes 59 seconds, with the later date first, truncate to 31.
        assertEquals(31, Constantes.diffInMinutes(new Date(start.getTime() + 31 * 60000 + 59000), start));
        // GregorianCalendar months count from 0, so 11 is the twelfth month; the default time zone
        // makes this local midnight.
        long christmas = new GregorianCalendar(2020, 11, 25).getTimeInMillis();
        assertEquals(christmas, Constantes.pareDateLong("25-12-2020"));
        // Text that is not a dd-MM-yyyy date gives 0 rather than an exception.
        assertEquals(0, Constantes.pareDateLong("Noel"));
        assertEquals(christmas, Constantes.pareStringDate("2020-12-25").getTime());
        assertNull(Constantes.pareStringDate("Noel"));
    }

    /** Pictures become 550x350 JPEGs named after the number in Download/siraImages; sources go only when asked. */
    @Test
    public void copyFilesIntoSiraImages() throws Exception {
        File recto = new File(Environment.getExternalStorageDirectory(), "recto.png");
        File verso = new File(Environment.getExternalStorageDirectory(), "verso.png");
        // Each picture is a one-line PNG in the external storage root, far smaller than 550 by
        // 350.
        Files.copy(AppTest.picture("RECTO"), recto.toPath());
        Files.copy(AppTest.picture("VERSO"), verso.toPath());
        // The number names the outputs and the third source is null. With the flags true, false,
        // false, the recto source is removed while the verso stays, as the last asserts check.
        String[] paths = Constantes.copyFiles("062110011", recto.getPath(), verso.getPath(), null, true, false, false);
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/siraImages");
        // Outputs are named after the number with "__1.jpg" and "__2.jpg" in Download/siraImages;
        // the null source gives a null path.
        assertEquals(new File(folder, "062110011__1.jpg").getAbsolutePath(), paths[0]);
        assertEquals(new File(folder, "062110011__2.jpg").getAbsolutePath(), paths[1]);
        assertNull(paths[2]);
        Bitmap copy = BitmapFactory.decodeFile(paths[0]);
        // The small source is scaled to exactly 550 by 350.
        assertEquals(550, copy.getWidth());
        assertEquals(350, copy.getHeight());
        assertFalse(recto.exists());
        assertTrue(verso.exists());
    }
}
