/*
 * Shared state between the frame loader and the view: strip bounds, timing, the list of frame
 * bitmaps and two monitors. boundsLock wakes the loader once setBounds gives the bounds a height,
 * and frameLock is notified when the loader stops.
 */
package waveform;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.concurrent.CopyOnWriteArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.VideoJumpCutView;

public final class WaveformState {
   public long durationMicros;
   public long startMicros;
   public long requestedStart;
   public int stepSize;
   public boolean cancelled;

   public final Object boundsLock = new Object();
   public final Object frameLock = new Object();

   public final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
   public final Rect bounds = new Rect();
   /**
    * CopyOnWriteArrayList iterators work on a snapshot, so release can loop over the list while
    * the loader appends to it.
    */
   public CopyOnWriteArrayList<Bitmap> frames;
   public WaveformLoader loader;

   public VideoJumpCutView view;

   public void shift( int offset ) {
      setBounds(
            bounds.left + offset, bounds.top,
            bounds.right + offset, bounds.bottom 
      );
   }

   /**
    * Sets cancelled first so the loader stops at its next check, then recycles and drops the
    * frames. A null list also makes the loader set ready and skip padding.
    */
   public void release() {
      cancelled = true;
      if( frames != null ) {
         for( Bitmap bm : frames ) {
            bm.recycle();
         }
         frames.clear();
         frames = null;
      }
   }

   public void setBounds( 
         int left, int top, int right, int bottom ) {
      bounds.set( left, top, right, bottom );
      if( boundsLock != null ) {
         synchronized( boundsLock  ) {
            if( boundsLock != null )
               boundsLock.notifyAll();
         }
      }
   }
}
