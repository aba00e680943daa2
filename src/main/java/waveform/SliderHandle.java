/*
 * A slider handle: a drawable, its drawn bounds and a separate touch area, which CutSection.layout
 * can make wider than the drawn bounds.
 */
package waveform;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class SliderHandle {

   public final Rect bounds = new Rect();
   public final Rect touchBounds = new Rect();
   public Drawable drawable;

   public static final int[] SELECTED_STATE = {
         android.R.attr.state_selected
   };

   public static final int[] EMPTY_STATE = new int[] {};

   /**
    * Needs a non-null drawable; switches it between the selected state set and the empty one.
    */
   public void setSelected( boolean selected ) {
      this.drawable.setState( selected ? SELECTED_STATE : EMPTY_STATE );
   }
}
