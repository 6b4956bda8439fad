/*
 * Starts the index activity and checks that its three tabs appear, along with the five database
 * verbs in verb order, each followed by its English translation.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IndexActivityTest extends AppTestBase {
    @Test
    public void startShowsTheTabsAndTheVerbsOfTheDatabase() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // idle after setup lets the list load before its text is read.
        idle();
        String screen = texts(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("[Verbs][Favourites][History]"));
        assertTrue(screen, screen.contains("[comer][to eat][dormir][to sleep][hablar][to speak][lavarse][to wash oneself][tener][to have]"));
    }
}
