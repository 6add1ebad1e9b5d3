package app.span;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Turns a click on the span into an accessibility action, so the handler can tell which span was
 * clicked by its id.
 */
public final class AccessibilityClickSpan extends ClickableSpan {
    private final int spanId;
    private final AccessibilityActionHandler actionHandler;
    private final int actionId;

    public AccessibilityClickSpan(int spanId, AccessibilityActionHandler actionHandler, int actionId) {
        this.spanId = spanId;
        this.actionHandler = actionHandler;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        // The span id is sent under this key, so the handler must read it with the same key.
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.actionHandler.performAction(this.actionId, args);
    }
}
