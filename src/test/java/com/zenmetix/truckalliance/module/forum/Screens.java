/*
 * Static helpers the Robolectric tests use to find fragments and views, read texts and tab titles,
 * follow a started activity and search rows of JSON text. The row helper calls waitUntil, so it
 * blocks until the list has bound the wanted row. find and first both search depth-first and
 * return the first match: find goes through child fragment managers and first through ViewGroup
 * children.
 */
package com.zenmetix.truckalliance.module.forum;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;

import org.robolectric.Robolectric;

import java.util.List;

import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reading and driving the screens in the tests. */
public final class Screens {
    private Screens() {
    }

    /** The first fragment of this type in the manager or its children, with this int argument. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type, String key, int value) {
        // Each fragment is tested before its children, so a matching parent is returned ahead of a
        // matching child.
        for (Fragment f : manager.getFragments()) {
            // A null key skips the argument check, so the first fragment of the type wins;
            // otherwise the int argument under the key must equal value.
            if (type.isInstance(f) && (key == null || f.getArguments().getInt(key) == value)) {
                return (T) f;
            }
            // A fragment is only asked for its child manager while it has a host.
            T child = f.getHost() == null ? null : find(f.getChildFragmentManager(), type, key, value);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // The null key makes any fragment of the type match, wherever it sits under the activity.
        return find(activity.getSupportFragmentManager(), type, null, 0);
    }

    public static View row(RecyclerView list, int position) {
        // Scrolling makes the list bind a holder for the position. The wait covers the layout pass
        // that creates it, so the lookup below finds that holder.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the screen's tabs. */
    public static String tabs(View screen) {
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each title is followed by a space and trim drops the last one. Tabs A, B and C give
            // "A B C", and no tabs give an empty string.
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    public static String text(View parent, int id) {
        // The cast fails with ClassCastException if the view under id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen the app started last, built and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        // Each call takes one start off the application's queue. The assertion fails the test when
        // that start was for another class.
        Intent intent = shadowOf(App.getContext()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Where the row with this value under the key is, or -1. */
    public static int indexOf(List<String> rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            // Each row is parsed anew. A row without the key gives null, which never equals value.
            if (value.equals(JSON.parseObject(rows.get(i)).getString(key))) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View root, Class<T> type) {
        // The root is tested before its children, so a matching ViewGroup is returned rather than
        // a descendant.
        if (type.isInstance(root)) {
            return (T) root;
        }
        // For a root that is not a ViewGroup, the instanceof test ends the loop at once and null
        // is returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
