/*
 * Checks that clicking an AccessibilityClickSpan calls its handler with the action the span holds
 * and a Bundle carrying the span id.
 */
package app.span;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityClickSpanTest {
    @Test
    public void clickHandsActionAndSpanIdToHandler() {
        // One-element arrays let the lambda hand out what it received, because captured locals
        // must be effectively final.
        int[] action = new int[1];
        Bundle[] arguments = new Bundle[1];
        new AccessibilityClickSpan(7, (id, args) -> {
            action[0] = id;
            arguments[0] = args;
            return true;
        }, 42).onClick(null);
        // The constructor takes the span id first (7) and the action last (42).
        assertEquals(42, action[0]);
        assertEquals(7, arguments[0].getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }
}
