/*
 * Packs many unrelated orderings into one Comparator: the kind fixed at construction picks the
 * branch, and each branch casts both arguments to the type it expects, so a comparator used on the
 * wrong element type throws ClassCastException. Kinds 0 to 4 and 10 to 21 have their own branches;
 * every other value, including 5 to 9, falls to the default branch. Kind 17 builds fresh kind 19
 * and kind 20 comparators to pick and compare the best candidate of two lists, so those three
 * branches work together as one ranking.
 */
package app.media2;


import app.media.picker.DirectoryPickerFragment;
import app.subtitle.cea608.CaptionCue;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.dorvirix.billing.BaseSubActivity;

import donate.billing.Product;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ordering.OrderedEntry;
import ordering.TimedEntry;

import ranking.RankedItem;

import stats.PercentileSample;

import trackselect.IndexedTrack;
import trackselect.ListedTrack;
import trackselect.ScoredTrack;
import trackselect.TrackRanking;
import trackselect.VideoTrackCandidate;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;

public final class SortComparator implements Comparator {

  /**
   * Selects the branch in compare; it is final, so one instance always applies the same ordering.
   */
  public final int kind;

  public SortComparator(int kind) {
    this.kind = kind;
  }

  @Override
  public int compare(Object left, Object right) {
    switch (kind) {
      // Newest first: times 100 and 200 put the 200 item ahead. Null items sort after all non-null
      // ones. Kind 2 behaves identically.
      case 0:
      {
        MediaItem leftItem = (MediaItem) left;
        MediaItem rightItem = (MediaItem) right;
        if (leftItem == null && rightItem == null) {
          return 0;
        }
        if (leftItem == null) {
          return 1;
        }
        if (rightItem == null) {
          return -1;
        }
        return Long.compare(rightItem.getLastModified(), leftItem.getLastModified());
      }
      // Shorter arrays sort first; equal lengths are ordered by the first differing byte as a
      // signed value, so 0x80 (-128) sorts before 0x01. These subtractions stay within int range.
      case 1:
      {
        byte[] leftBytes = (byte[]) left;
        byte[] rightBytes = (byte[]) right;
        if (leftBytes.length != rightBytes.length) {
          return leftBytes.length - rightBytes.length;
        }
        for (int i = 0; i < leftBytes.length; i++) {
          byte leftByte = leftBytes[i];
          byte rightByte = rightBytes[i];
          if (leftByte != rightByte) {
            return leftByte - rightByte;
          }
        }
        return 0;
      }
      case 2:
      {
        MediaItem leftItem = (MediaItem) left;
        MediaItem rightItem = (MediaItem) right;
        if (leftItem == null && rightItem == null) {
          return 0;
        }
        if (leftItem == null) {
          return 1;
        }
        if (rightItem == null) {
          return -1;
        }
        return Long.compare(rightItem.getLastModified(), leftItem.getLastModified());
      }
      case 3:
      {
        CaptionCue leftCue = (CaptionCue) left;
        CaptionCue rightCue = (CaptionCue) right;
        return Integer.compare(rightCue.line, leftCue.line);
      }
      // Directories come before files, then names order by case-sensitive String.compareTo, so
      // B.txt sorts before a.txt.
      case 4:
      {
        File leftFile = (File) left;
        File rightFile = (File) right;
        String rootPath = DirectoryPickerFragment.rootPath;
        boolean leftDirectory = leftFile.isDirectory();
        boolean rightDirectory = rightFile.isDirectory();
        if (leftDirectory && !rightDirectory) {
          return -1;
        } else if (!leftDirectory && rightDirectory) {
          return 1;
        }
        return leftFile.getName().compareTo(rightFile.getName());
      }
      // Ascending by the order of each entry's key.
      case 10:
      {
        OrderedEntry leftItem = (OrderedEntry) left;
        OrderedEntry rightItem = (OrderedEntry) right;
        return Integer.compare(leftItem.key.order, rightItem.key.order);
      }
      // Ascending by time; Long.compare avoids overflow that subtracting longs could cause.
      case 11:
      {
        TimedEntry leftItem = (TimedEntry) left;
        TimedEntry rightItem = (TimedEntry) right;
        return Long.compare(leftItem.time, rightItem.time);
      }
      // A time of zero or less counts as 999, pushing such products after those with a positive
      // time below 999: times 0 and 30 compare as 999 and 30, so the 30 product comes first.
      case 12:
      {
        Product leftItem = (Product) left;
        Product rightItem = (Product) right;
        int defaultFlag = BaseSubActivity.DEFAULT_FLAG;
        int leftTime = leftItem.time;
        if (leftTime <= 0) {
          leftTime = 999;
        }
        int rightTime = rightItem.time;
        if (rightTime <= 0) {
          rightTime = 999;
        }
        return Integer.compare(leftTime, rightTime);
      }
      // Higher rank comes first.
      case 13:
      {
        RankedItem leftItem = (RankedItem) left;
        RankedItem rightItem = (RankedItem) right;
        return rightItem.rank - leftItem.rank;
      }
      // -1 sorts before every other value and equals only itself; the rest ascend, so 5, -1, 2
      // sorts to -1, 2, 5.
      case 14:
      {
        Integer leftInt = (Integer) left;
        Integer rightInt = (Integer) right;
        if (leftInt.intValue() == -1) {
          if (rightInt.intValue() == -1) {
            return 0;
          }
          return -1;
        } else {
          if (rightInt.intValue() == -1) {
            return 1;
          }
          return leftInt.intValue() - rightInt.intValue();
        }
      }
      // Only the first element of each list is compared, by ascending index; an empty list throws.
      case 15:
      {
        List<IndexedTrack> leftList = (List<IndexedTrack>) left;
        List<IndexedTrack> rightList = (List<IndexedTrack>) right;
        IndexedTrack leftItem = leftList.get(0);
        IndexedTrack rightItem = rightList.get(0);
        return Integer.compare(leftItem.index, rightItem.index);
      }
      // Each list is represented by its largest element under the natural ordering of ScoredTrack,
      // and those two are compared with compareWith.
      case 16:
      {
        List leftList = (List) left;
        List rightList = (List) right;
        ScoredTrack leftItem = (ScoredTrack) Collections.max(leftList);
        ScoredTrack rightItem = (ScoredTrack) Collections.max(rightList);
        return leftItem.compareWith(rightItem);
      }
      // Compares the best candidate of each list by the kind 19 ranking, then list size with the
      // larger list comparing greater, then the best candidate by the kind 20 ranking.
      // Collections.max throws on an empty list.
      case 17:
      {
        List<VideoTrackCandidate> leftList = (List<VideoTrackCandidate>) left;
        List<VideoTrackCandidate> rightList = (List<VideoTrackCandidate>) right;
        return ComparisonChain.start()
                .compare(Collections.max(leftList, new SortComparator(19)),
                        Collections.max(rightList, new SortComparator(19)), new SortComparator(19))
                .compare(leftList.size(), rightList.size())
                .compare(Collections.max(leftList, new SortComparator(20)),
                        Collections.max(rightList, new SortComparator(20)), new SortComparator(20))
                .result();
      }
      case 18:
      {
        List<ListedTrack> leftList = (List<ListedTrack>) left;
        List<ListedTrack> rightList = (List<ListedTrack>) right;
        ListedTrack leftItem = leftList.get(0);
        ListedTrack rightItem = rightList.get(0);
        return leftItem.compareWith(rightItem);
      }
      // compareFalseFirst ranks false below true, so a candidate meeting each flag compares
      // greater; mimeTypeIndex uses reversed natural order, so a lower index compares greater.
      // codecScore is appended only when the left candidate has both primaryDecoder and
      // hardwareAccelerated set.
      case 19:
      {
        VideoTrackCandidate leftItem = (VideoTrackCandidate) left;
        VideoTrackCandidate rightItem = (VideoTrackCandidate) right;
        ComparisonChain chain = ComparisonChain.start()
                .compareFalseFirst(leftItem.withinCapabilities, rightItem.withinCapabilities)
                .compare(leftItem.roleScore, rightItem.roleScore)
                .compareFalseFirst(leftItem.mainProfile, rightItem.mainProfile)
                .compareFalseFirst(leftItem.withinLimits, rightItem.withinLimits)
                .compareFalseFirst(leftItem.withinMaxSize, rightItem.withinMaxSize)
                .compareFalseFirst(leftItem.withinMinSize, rightItem.withinMinSize)
                .compare(leftItem.mimeTypeIndex, rightItem.mimeTypeIndex, Ordering.natural().reverse())
                .compareFalseFirst(leftItem.primaryDecoder, rightItem.primaryDecoder)
                .compareFalseFirst(leftItem.hardwareAccelerated, rightItem.hardwareAccelerated);
        if (leftItem.primaryDecoder && leftItem.hardwareAccelerated) {
          chain = chain.compare(leftItem.codecScore, rightItem.codecScore);
        }
        return chain.result();
      }
      // The direction follows the left candidate alone: VALUE_ORDERING when it is within max size
      // and capabilities, its reverse otherwise. Pixel count decides first and bitrate breaks
      // ties.
      case 20:
      {
        VideoTrackCandidate leftItem = (VideoTrackCandidate) left;
        VideoTrackCandidate rightItem = (VideoTrackCandidate) right;
        Ordering ordering = (leftItem.withinMaxSize && leftItem.withinCapabilities)
                ? TrackRanking.VALUE_ORDERING : TrackRanking.VALUE_ORDERING.reverse();
        int widthComparison = ComparisonChain.start()
                .compare(Integer.valueOf(leftItem.pixelCount), Integer.valueOf(rightItem.pixelCount), ordering)
                .compare(Integer.valueOf(leftItem.bitrate), Integer.valueOf(rightItem.bitrate), ordering)
                .result();
        return widthComparison;
      }
      // Ascending by index.
      case 21:
      {
        PercentileSample leftItem = (PercentileSample) left;
        PercentileSample rightItem = (PercentileSample) right;
        return leftItem.index - rightItem.index;
      }
      // Ascending by value; Float.compare puts NaN after all numbers and -0.0 before 0.0.
      default:
      {
        PercentileSample leftItem = (PercentileSample) left;
        PercentileSample rightItem = (PercentileSample) right;
        return Float.compare(leftItem.value, rightItem.value);
      }
    }
  }
}
