package app.span;

import android.os.Bundle;

/**
 * Performs an accessibility action, as AccessibilityNodeInfo::performAction does.
 */
public interface AccessibilityActionHandler {
    /**
     * Returns whether the action was performed, as performAction does.
     */
    boolean performAction(int action, Bundle arguments);
}
