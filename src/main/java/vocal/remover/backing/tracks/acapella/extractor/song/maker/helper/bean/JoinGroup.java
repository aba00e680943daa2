/*
 * Keeps a group of JoinItems with one fade-in, one fade-out and a total duration. Setting the
 * items sums their durations and re-applies the fades, so only the first item carries the fade-in
 * and only the last carries the fade-out.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import java.io.File;
import java.util.ArrayList;

public class JoinGroup {
    private final String path;
    private long fadeInTime;
    private long fadeOutTime;
    private ArrayList<JoinItem> joinItems;

    private String name;
    private long duration;

    /**
     * Takes path, fades and duration from the given item but starts with an empty list; the item
     * itself is not added.
     */
    public JoinGroup(JoinItem joinItem) {
        this.path = joinItem.getPath();
        this.fadeInTime = joinItem.getFadeInTime();
        this.fadeOutTime = joinItem.getFadeOutTime();
        this.joinItems = new ArrayList<>();
        this.duration = joinItem.getDuration();
    }

    private void clearFadeIn() {
        for (JoinItem joinItem : joinItems) {
            joinItem.setFadeInTime(0);
        }
    }

    private void clearFadeOut() {
        for (JoinItem joinItem : joinItems) {
            joinItem.setFadeOutTime(0);
        }
    }

    private JoinItem getJoinItem(int index) {
        // Null for a null list or an out-of-range index, including -1 on an empty list.
        if (null != this.joinItems && index >= 0 && index < joinItems.size()) {
            return joinItems.get(index);
        }
        return null;
    }

    public int getCount() {
        return joinItems == null ? 0 : joinItems.size();
    }

    public long getDuration() {
        return duration;
    }

    public long getFadeInTime() {
        return fadeInTime;
    }

    public long getFadeOutTime() {
        return fadeOutTime;
    }

    public ArrayList<JoinItem> getJoinItems() {
        return joinItems;
    }

    public String getName() {
        // Taken once from the path's last segment unless setName gave one; e.g. "/music/mix.mp3"
        // gives "mix.mp3".
        if (name == null) {
            name = new File(path).getName();
        }
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setFadeInTime(long fadeInTime) {
        // Stored even without a list, so setJoinItems can apply it later.
        this.fadeInTime = fadeInTime;
        if (this.joinItems == null) {
            return;
        }
        clearFadeIn();
        JoinItem joinItem = getJoinItem(0);
        if (joinItem != null) {
            joinItem.setFadeInTime(fadeInTime);
        }
    }

    public void setFadeOutTime(long fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
        if (this.joinItems == null) {
            return;
        }
        clearFadeOut();
        JoinItem joinItem = getJoinItem(joinItems.size() - 1);
        if (joinItem != null) {
            joinItem.setFadeOutTime(fadeOutTime);
        }
    }

    public void setJoinItems(ArrayList<JoinItem> joinItems) {
        this.joinItems = joinItems;
        // Replaces the constructor's duration with the sum of item durations, e.g. 3000 and 2000
        // give 5000; a null list throws here.
        duration = 0;
        for (JoinItem joinItem : joinItems) {
            duration += joinItem.getDuration();
        }


        // Moves the stored fades onto the new first and last items and zeroes them on all others.
        setFadeInTime(fadeInTime);
        setFadeOutTime(fadeOutTime);
    }

    public void setName(String name) {
        this.name = name;
    }
}
