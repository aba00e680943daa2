package common;

import androidx.lifecycle.Observer;

/**
 * An Observer whose kind names its use. Kind 6 is the task repository's own observer of the task
 * list: it only keeps that LiveData active (so the list is queried and kept current) and does
 * nothing with the values.
 */
public final class CaseObserver implements Observer<Object> {
    public final int kind;

    public CaseObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
    }
}
