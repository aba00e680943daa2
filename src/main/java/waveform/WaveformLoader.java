/*
 * Background task that builds the frame strip for a video. It opens the path, works out the
 * duration and step size, waits until the shared state has a nonzero height, and widens the
 * state's bounds to fit every frame. When a view is attached, it lays out the timeline and, if
 * asked, a default selection section. It then grabs one frame per step, crops each to a centred
 * square scaled to that height, appends it to state.frames and pads any gaps with the last frame.
 * Finally it sets finished and wakes the frameLock waiters.
 */
package waveform;

import app.core.BillingSetupHolder;
import app.dialogs.ActionHandler;
import app.push2.PushHolder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.JumpCutTrackFinder;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.VideoJumpCutView;

public final class WaveformLoader extends AsyncTask<String, Void, Void> {

   /**
    * Set when the frames list was dropped partway through a run; in that case the padding step is
    * skipped.
    */
   public boolean ready = false;
   /**
    * Volatile, so other threads see the value set when the task stops, either on the error path or
    * at the end.
    */
   public volatile boolean finished = false;

   public final WaveformState state;

   public WaveformLoader( WaveformState state ) {
      this.state = state;
   }

   @Override
   public Void doInBackground( String... pathSet ) {
      final String path = pathSet[ 0 ];
      final MediaMetadataRetriever rev = new MediaMetadataRetriever();
      // If the source cannot be opened, the task marks itself finished, notifies frameLock,
      // releases the retriever and returns.
      try {
         rev.setDataSource( path );
      } catch ( final Exception e ) {

         //ボツ
         finished = true;
         synchronized( state.frameLock ) {
            state.frameLock.notifyAll();
         }
         try {
            rev.release();
         } catch( final IOException ex ) {
            ex.printStackTrace();
         }
         return null;
      }

      // A requestedStart strictly between zero and Long.MAX_VALUE replaces the duration. Otherwise
      // the duration comes from the metadata, and a missing or unparsable value leaves it at zero.
      if( state.requestedStart > 0 && state.requestedStart < Long.MAX_VALUE ) {
         state.durationMicros = state.requestedStart;
      } else {
         final String durationStr = rev
               .extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION );
         try {
            state.durationMicros = Long.parseLong( durationStr ) ;
         } catch( final Exception e ) {
            state.durationMicros = 0;
         }
      }
      // Long sources get ten steps and short ones a fixed step of 1000. A duration of 60000 gives
      // a step of 6000; a duration of 5000 gives a step of 1000 and five frames.
      if( state.durationMicros > 10_000 )
         state.stepSize = (int) (state.durationMicros / 10);
      else
         state.stepSize = 1_000;

      int h;

      // Frames are scaled to the strip height, so the task blocks here until setBounds gives the
      // bounds a nonzero height and notifies boundsLock. An interrupt ends the wait early, and h
      // may still be zero.
      synchronized( state.boundsLock ) {
         h = state.bounds.height();
         while( h == 0 ) {
            try {
               state.boundsLock.wait();
               h = state.bounds.height();
            } catch( final InterruptedException e ) {
               e.printStackTrace();
               break;
            }
         }
      }

      // A duration of 10001 with a step of 1000 gives 10, plus one for the remainder, so 11
      // frames; a zero duration gives none.
      int numBitmaps = (int) (state.durationMicros / state.stepSize);
      // round up so the last partial step gets a frame too
      if( (state.durationMicros % state.stepSize) != 0 )
         numBitmaps++;

      // Each frame becomes an h-by-h square, so the strip is h times the frame count wide.
      // setBounds keeps left, top and bottom and moves only the right edge.
      final int bw = h * numBitmaps;
      final Rect state_bounds = state.bounds;
      state.setBounds( state_bounds.left, state_bounds.top, 
            state_bounds.left + bw, state_bounds.bottom );

      final VideoJumpCutView view = state.view;
      if( view != null ) {
         //update timeline bounds
         final int measuredWidth = view.getMeasuredWidth();
         // By default the timeline starts at the horizontal centre of the view.
         int videoLeft = measuredWidth / 2;
         final int videoTop = 0;
         int videoRight = videoLeft + view.timeline.bounds.width();
         final int videoBottom = videoTop + view.getMeasuredHeight();

         // With a section to draw, this builds the default CutSection from the indicator style:
         // both handle drawables are bounded at the origin and unselected, and the section gets a
         // stroked border and a filled mask. It is then sized to the preview duration.
         if( view.drawSection ) {

            final IndicatorStyle style = view.indicatorStyle;
            final int previewWidth = view.timeToPixels( view.minDuration );
            final int previewHeight = view.timeline.bounds.height();

            if( style.minWidth != previewWidth )
               style.minWidth = previewWidth;
            if( style.height != previewHeight )
               style.height = previewHeight;

            CutSection defaultCS = new CutSection();
            defaultCS.offset = style.offset;
            defaultCS.bounds = new Rect( );

            SliderHandle left_slider = new SliderHandle();
            defaultCS.leftHandle = left_slider;
            left_slider.drawable = style.leftDrawable;
            if( left_slider.drawable == null )
               throw new RuntimeException( "drawable is null on slider" );
            left_slider.drawable.setBounds( 
                  0, 0,
                  left_slider.drawable.getIntrinsicWidth(),
                  left_slider.drawable.getIntrinsicHeight()
            );
            left_slider.setSelected( false );

            SliderHandle right_slider = new SliderHandle();
            defaultCS.rightHandle = right_slider;
            right_slider.drawable = style.rightDrawable;
            if( right_slider.drawable == null )
               throw new RuntimeException( "drawable is null on slider" );
            right_slider.drawable.setBounds( 
                  0, 0,
                  right_slider.drawable.getIntrinsicWidth(),
                  right_slider.drawable.getIntrinsicHeight() 
            );
            right_slider.setSelected( false );

            final PushHolder strip = new PushHolder( 6 );
            strip.index = style.lineWidth;
            final Paint bc = new Paint( Paint.ANTI_ALIAS_FLAG );
            strip.data = bc;
            bc.setStyle( Paint.Style.STROKE );
            bc.setColor( style.lineColor  );
            bc.setStrokeWidth( style.lineWidth );
            strip.value = new Rect();
            defaultCS.track = strip;

            final BillingSetupHolder fill = new BillingSetupHolder( 24, false );
            final Paint fc = new Paint( Paint.ANTI_ALIAS_FLAG );
            fill.paint = fc;
            fc.setStyle( Paint.Style.FILL );
            fc.setColor( style.maskColor );
            fill.rect = new Rect( );
            defaultCS.highlight = fill;

            defaultCS.handler = new ActionHandler( defaultCS,
                  Looper.getMainLooper(), 4 );

            defaultCS.position = previewWidth;

            style.handles.add( defaultCS );

            long lastEntry = view.timeline.durationMicros;

            // The preview can't be longer than the timeline; it is clamped in time here and again
            // in pixels below.
            if( view.previewDuration > lastEntry )
               view.previewDuration = lastEntry;

            int previewOffset = view.timeToPixels( view.previewDuration );

            final int captureWidth = view.timeToPixels( lastEntry );
            if( previewOffset > captureWidth )
               previewOffset = captureWidth;

            // center the section when the whole timeline fits on screen
            if( captureWidth <= (view.getMeasuredWidth() - view.edgeMargin * 2) ) {
               // With a measured width of 1000 and a previewOffset of 400, videoLeft is 300, so
               // the section spans 300..700.
               videoLeft = (measuredWidth - previewOffset) / 2;
               videoRight = videoLeft + view.timeline.bounds.width();
            }

            view.timeline.setBounds( 
                  videoLeft, videoTop,
                  videoRight, videoBottom
                  );

            defaultCS.owner = view;
            defaultCS.leftHandle.setSelected( false );
            defaultCS.rightHandle.setSelected( false );
            // The section starts at the timeline's left edge and is previewOffset pixels wide.
            defaultCS.layout( videoLeft, videoTop, videoLeft + previewOffset, videoBottom );

            if( view.startTime > 0 && view.drawSection ) {
               if( view.offsetToStartTime ) {
                  // When the start time is above zero, the timeline slides left by that time in
                  // pixels while the section stays in place, and dragOffset records the distance.
                  defaultCS.dragOffset = view.timeToPixels( view.startTime );
                  view.timeline.shift( -defaultCS.dragOffset );
               }
            }

            final JumpCutTrackFinder finder = view.sectionList; 
            finder.defaultTrack = defaultCS;
         } else {
            view.timeline.setBounds( 
                  videoLeft, videoTop,
                  videoRight, videoBottom
                  );
         }
         view.indicator.moveTo( videoLeft, videoTop );
         // invalidate has to run on the UI thread, so it is posted there instead of being called
         // from this worker thread.
         view.post( view::invalidate );
      }

      long current = state.startMicros;

      while( current < state.startMicros + state.durationMicros ) {
         // getFrameAtTime takes microseconds, hence the factor of 1000. The step advances before
         // the null check, so a missing frame doesn't stall the loop.
         Bitmap bm = rev.getFrameAtTime( current * 1000, MediaMetadataRetriever.OPTION_CLOSEST );
         current += state.stepSize;

         if( bm == null ) 
            continue;

         final int origWidth = bm.getWidth();
         final int origHeight = bm.getHeight();

         int cutWidth = origWidth;
         int cutHeight = origHeight;
         int x = 0, y = 0;
         // Crops the centred square of the shorter side. A 1920 by 1080 frame gives x = 420 and a
         // 1080 by 1080 square.
         if( origWidth >= origHeight ) {
            x = (origWidth - origHeight) / 2;
            cutWidth = origHeight;
         } else {
            y = (origHeight - origWidth) / 2;
            cutHeight = origWidth;
         }

         // A zero side leaves nothing to crop, and the scale below divides by it.
         if( cutWidth == 0 )
            continue;

         // Cancellation is checked after decoding, so the frame just fetched is recycled before
         // the loop stops.
         if( state.cancelled ) {
            bm.recycle();
            break;
         }

         final Matrix matrix = new Matrix();
         // Scaling by h over the square's side makes every kept frame h by h pixels.
         final float scale =  (float ) h / ( float ) cutWidth;
         matrix.setScale( scale, scale );

         final Bitmap cb = Bitmap.createBitmap( bm, 
               x, y, cutWidth, cutHeight,
               matrix, false ); 
         // Only the cropped copy is kept; the full decoded frame is recycled at once.
         bm.recycle();

         final List<Bitmap> frames = state.frames;
         if( frames != null ) {
            frames.add( cb );
            if( state.view != null ) {
               state.view.postInvalidate();
            }
         } else {
            // A null list means the state was released. Marking ready keeps the padding step from
            // running.
            ready = true;
            break;
         }
      }

      final List<Bitmap> frames = state.frames;
      // After an uncancelled, complete run, gaps left by skipped frames are filled with copies of
      // the last frame, so the list reaches numBitmaps and fills the strip width. For example, 7
      // decoded frames out of 10 get 3 copies.
      if( !ready && !state.cancelled && frames != null ) {
         if( frames.size() > 0 ) {
            final int n = numBitmaps - frames.size();
            final Bitmap b = frames.get( frames.size() - 1 );
            for( int i = 0; i < n; i++ ) {
               frames.add( b );
               if( state.view != null )
                  state.view.postInvalidate();
            }
         }
      }

      // Set before the notify, so threads woken on frameLock see finished as true; the retriever
      // is released afterwards.
      finished = true;
      synchronized( state.frameLock ) {
         state.frameLock.notifyAll();
      }
      try {
         rev.release();
      } catch( final IOException e ) {
         e.printStackTrace();
      }
      return null;
   }

}
