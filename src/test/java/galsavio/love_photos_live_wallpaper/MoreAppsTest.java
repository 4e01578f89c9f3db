/*
 * Checks the more-apps list in GridViewExampleActivity: its row count, one row's title and
 * left-hand icon, and that tapping rows starts a store search for their titles.
 */
package galsavio.love_photos_live_wallpaper;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "more apps" list, GridViewExampleActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Test
    public void rowsShowTitlesWithIconsAndATapSearchesTheStore() {
        GridViewExampleActivity activity =
                Robolectric.buildActivity(GridViewExampleActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        // The list holds 19 rows, so 18 is the last valid position.
        assertEquals(19, list.getAdapter().getCount());

        TextView row = (TextView) list.getAdapter().getView(3, null, list);
        assertEquals("My Photo Aquarium Wallpaper", row.getText().toString());
        assertEquals(R.drawable.myphotoaquriumicon,
                shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

        // Clicking position 3 fires the list's item listener, which should start a view intent
        // whose query is the row's encoded title.
        list.performItemClick(null, 3, 3);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=My%20Photo%20Aquarium%20Wallpaper", store.getDataString());
        // For the last row the decoded query parameter is compared, rather than the raw data
        // string.
        list.performItemClick(null, 18, 18);
        assertEquals("Hungry Monkey Game",
                shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("q"));
    }
}
