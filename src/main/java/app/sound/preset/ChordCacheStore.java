/*
 * Holds two shared static objects: an ArrayList named entries and a MutableLiveData named lock.
 */
package app.sound.preset;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public abstract class ChordCacheStore {
    public static final ArrayList   entries = new ArrayList();
    public static final MutableLiveData lock    = new MutableLiveData();
}
