/*
 * Turns content committed by the soft keyboard into a one-item clip and passes it to an
 * AppCompatEditText taken from the host through EditorCommitter. If flag 1 is set, commitContent
 * first takes the URI read permission and stores the content info in a copy of the extras. It then
 * picks a payload builder by platform level. It falls back to the wrapped connection when the
 * permission request throws or the editor does not consume all of the content.
 */
package app.ime;

import app.holder.DualResult;

import app.content.ContentBuilder;
import app.content.ContentBuilderImpl;
import app.content.EditorCommitter;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.n_2;

public final class InputContentConnection extends InputConnectionWrapper {
    public final n_2 host;

    public InputContentConnection(InputConnection connection, n_2 host) {
        // Passing false makes the wrapper immutable, so setTarget cannot swap the wrapped
        // connection later.
        super(connection, false);
        this.host = host;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        DualResult dualResult;
        ContentBuilder contentBuilder;
        if (inputContentInfo == null) {
            dualResult = null;
        } else {
            dualResult = new DualResult(new DualResult(inputContentInfo, 19), 20);
        }
        n_2 editorHost = this.host;
        Bundle extras;
        // Flag 1 asks for a read permission on the content URI.
        if ((i & 1) != 0) {
            // If the permission cannot be taken, nothing reaches the editor and the wrapped
            // connection handles the call unchanged.
            try {
                ((InputContentInfo) ((DualResult) dualResult.value).value).requestPermission();
            } catch (Exception e) {
                Log.w("ReceiveContent", "Can't insert content from IME; requestPermission() failed", e);
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo contentInfo = (InputContentInfo) ((DualResult) dualResult.value).value;
            // The caller's bundle is copied rather than written into, so adding the key below
            // leaves it untouched.
            if (bundle == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(bundle);
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo);
        } else {
            extras = bundle;
        }
        // The single clip item is the content URI, and the clip uses the content's own
        // description.
        ClipData clipData = new ClipData(((InputContentInfo) ((DualResult) dualResult.value).value).getDescription(), new ClipData.Item(((InputContentInfo) ((DualResult) dualResult.value).value).getContentUri()));
        // From API 31 the DualResult form builds the payload, and older levels fill
        // ContentBuilderImpl directly; both get the same clip and the source value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            contentBuilder = new DualResult(clipData, 2);
        } else {
            ContentBuilderImpl contentBuilderImpl = new ContentBuilderImpl();
            contentBuilderImpl.clip = clipData;
            contentBuilderImpl.source = 2;
            contentBuilder = contentBuilderImpl;
        }
        contentBuilder.setLinkUri(((InputContentInfo) ((DualResult) dualResult.value).value).getLinkUri());
        contentBuilder.setExtras(extras);
        // A null result means the editor consumed all of the content.
        return EditorCommitter.commit((AppCompatEditText) editorHost.b, contentBuilder.build()) == null || super.commitContent(inputContentInfo, i, bundle);
    }
}
