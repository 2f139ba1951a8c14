/*
 * Builds the shared title bar layout with ToolbarTitleUtils and checks that parts given no content
 * are hidden, that the left text shows, and that a click on the left container reaches the
 * listener set for it.
 */
package com.zenmetix.truckalliance.uitls.common.title_bar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTitleUtilsTest {

    @Test
    public void unsetPartsAreHiddenAndClicksReachTheContainers() {
        // Inflated with no parent, so the bar stands alone without an activity.
        View bar = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.include_title_bar, null);
        // A holder the lambda can set, since a captured local must be effectively final.
        AtomicBoolean leftClicked = new AtomicBoolean();

        new ToolbarTitleUtils()
                .setTitle("论坛")
                .setLeftString("返回")
                .setLeftOnClick(v -> leftClicked.set(true))
                .build(bar);

        assertEquals("论坛", ((TextView) bar.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.toolbar_left_textview).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.toolbar_left_image).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.toolbar_right_textview).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.toolbar_right_image).getVisibility());
        // The click goes to the toolbar_left container, not to the text view inside it.
        bar.findViewById(R.id.toolbar_left).performClick();
        assertTrue(leftClicked.get());
    }
}
