/*
 * Checks that on the evening before the first stored day, the daily screen shows that day's times
 * and counts down to its Sehri.
 */
package taj.zub.ramzan2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static taj.zub.ramzan2020.AppSteps.*;
import static taj.zub.ramzan2020.MainScreenTest.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7 before Ramzan. Its own JVM's clock stands at 2021-04-12 20:00 in Asia/Karachi. */
@RunWith(RobolectricTestRunner.class)
public class BeforeRamzanTest {

    @Test
    public void dailyScreenShowsTheFirstDayAndCountsDownToTheFirstSehri() {
        View daily = mainScreen(LAHORE).findViewById(R.id.container);

        assertEquals("2021-04-13", text(daily, R.id.tv_english_date));
        assertEquals("04:12 AM", text(daily, R.id.tv_sehri_time));
        assertEquals("06:30 PM", text(daily, R.id.tv_aftari_time));
        assertEquals("Time remaining for 1st Sehri", text(daily, R.id.tv));
        assertEquals(R.drawable.background_round_active, background(daily, R.id.ll_sehri));
        // From 20:00 to 04:12 the next morning is 8 h 12 min. The lower bound of 7 h 50 min leaves
        // 22 minutes for the test's own run time.
        long toFirstSehri = remaining(daily);
        assertTrue(toFirstSehri > (7 * 60 + 50) * 60_000L && toFirstSehri <= (8 * 60 + 12) * 60_000L);
    }
}
