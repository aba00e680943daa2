package compat;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.List;

/** Keeps system gestures (back swipes) out of the given areas of a view, from API 29 on. */
public final class EditorCommitter {
    private EditorCommitter() {
    }

    public static void setExclusionRects(View view, List<Rect> rects) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.setSystemGestureExclusionRects(rects);
        }
    }
}
