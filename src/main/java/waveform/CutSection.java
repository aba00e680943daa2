/*
 * A selection section on the timeline, made of a rectangle with a stroked border strip, a filled
 * highlight and a slider handle on each side. layout computes all of the geometry; shift, resize
 * and the loader set the section's extent by calling it, and draw only paints the rectangles it
 * produced. Sections order by their left edge, and equality compares bounds only.
 */
package waveform;

import app.core.BillingSetupHolder;
import app.dialogs.ActionHandler;
import app.push2.PushHolder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.ads2.HashCombiner;
import app.text.StringConcat;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.VideoJumpCutView;

public final class CutSection implements Comparable<Object> {

   /**
    * data holds the stroke Paint, value holds the border Rect, and index holds the line width that
    * layout halves.
    */
   public PushHolder track;
   public BillingSetupHolder highlight;
   public SliderHandle rightHandle;
   public SliderHandle leftHandle;

   public Rect bounds;
   public int dragOffset;
   public int position;
   public int width;
   /**
    * Horizontal slack that layout adds to each side of both handles' touch areas.
    */
   public int offset;

   public boolean selected;
   public boolean moving;
   public boolean visible;
   public ActionHandler handler;

   public VideoJumpCutView owner;


   /**
    * Handle drawables are bounded at the origin, so each one is drawn after translating the canvas
    * to the handle's top-left corner. Save and restore keep that translation from carrying over
    * into later drawing.
    */
   public void draw( final Canvas canvas ) {
      Paint trackPaint = (Paint) track.data;

      canvas.drawRect( (Rect) track.value, trackPaint );
      canvas.drawRect( (Rect) highlight.rect, (Paint) highlight.paint );
      final SliderHandle lSlider = leftHandle;
      if( lSlider.drawable != null ) {
         canvas.save();
         canvas.translate( 
               lSlider.bounds.left,
               lSlider.bounds.top);
         lSlider.drawable.draw( canvas );
         canvas.restore();
      }
      final SliderHandle rSlider = rightHandle;
      if( rSlider.drawable != null ) {
         canvas.save();
         canvas.translate( 
               rSlider.bounds.left,
               rSlider.bounds.top);
         rSlider.drawable.draw( canvas );
         canvas.restore();
      }
   }

   /**
    * Moves both edges by i, so the width stays the same; a negative i moves the section left.
    */
   public void shift( int i ) {
      layout( 
            bounds.left + i, bounds.top,
            bounds.right + i, bounds.bottom );
   }

   /**
    * Sets the section bounds and lays out the track, highlight and both handles.
    */
   public void layout( int left, int top, int right, int bottom ) {
      bounds.set( left, top, right, bottom );
      width = bounds.width();

      // Half the line width. The highlight is inset vertically by this amount, and the border rect
      // is widened horizontally by it. With line width 6 and bounds 100..300, the border rect
      // spans 97..303.
      int borderWidth = track.index / 2;
      ((Rect) highlight.rect).set(
            left, top + borderWidth, 
            right, bottom - borderWidth );

      borderWidth = track.index / 2;
      ((Rect) track.value).set(
            left - borderWidth, top,
            right + borderWidth, bottom );

      final SliderHandle lSlider = leftHandle;
      if( lSlider.drawable == null )
         throw new RuntimeException( "drawable is null on slider" );
      // The left handle sits wholly outside the section, with its right edge at left; the right
      // handle starts at right. Both hang from top and are as tall as their drawables.
      int l = left - lSlider.drawable.getIntrinsicWidth();
      int ho = -offset;
      int r = l + lSlider.drawable.getIntrinsicWidth();
      if( lSlider.drawable == null )
         throw new RuntimeException( "drawable is null on slider" );
      int b = top + lSlider.drawable.getIntrinsicHeight();
      lSlider.bounds.set( l, top, r, b );
      lSlider.touchBounds.set( lSlider.bounds );
      // Insetting by the negative offset widens the touch area by offset on each side. With left
      // 100, a 20-pixel drawable and offset 10, the bounds are 80..100 and the touch area is
      // 70..110.
      lSlider.touchBounds.inset( ho, 0 );

      final SliderHandle rSlider = rightHandle;
      if( rSlider.drawable == null )
         throw new RuntimeException( "drawable is null on slider" );
      r = right + rSlider.drawable.getIntrinsicWidth();
      if( rSlider.drawable == null )
         throw new RuntimeException( "drawable is null on slider" );
      b = top + rSlider.drawable.getIntrinsicHeight();
      rSlider.bounds.set( right, top, r, b );
      rSlider.touchBounds.set( rSlider.bounds );
      rSlider.touchBounds.inset( ho, 0 );
   }

   /**
    * Orders by left edge only. The cast throws ClassCastException for anything that is not a
    * CutSection.
    */
   @Override
   public int compareTo( Object other ) {
      final CutSection o = (CutSection) other;

      if( bounds.left < o.bounds.left )
         return -1;

      return bounds.left == o.bounds.left ? 0 : 1;
   }

   /**
    * i is the new width. When left is true the left edge stays and the right edge becomes left +
    * i; otherwise the right edge stays. With bounds 100..300, resize(150, false) gives 150..300.
    */
   public void resize( int i , boolean left ) {
      int l = bounds.left, t = bounds.top,
            r = bounds.left + i, b = bounds.bottom;
      if( !left ) {
         l = bounds.right - i;
         r = bounds.right;
      }

      layout( l, t, r, b );
   }

   /**
    * Two sections are equal when their bounds rects are equal; handles, paints and flags are not
    * compared.
    */
   @Override
   public boolean equals( Object o ) {
      if( this == o )
         return true;
      if( o == null || getClass() != o.getClass() )
         return false;
      CutSection section = (CutSection) o;
      return bounds != null && bounds.equals( section.bounds );
   }

   @Override
   public String toString() {
      final String self = super.toString();
      final String rect = bounds.toString();
      final String leftRect = leftHandle.bounds.toString();
      final String rightRect = rightHandle.bounds.toString();
      return HashCombiner.appendAll(
            StringConcat.begin( "\tsection(", self, ")\n\t\trect  \t\t", rect, "\n\t\tls rect\t\t" ),
            leftRect, "\n\t\trs rect\t\t", rightRect, "\n" );
   }
}
