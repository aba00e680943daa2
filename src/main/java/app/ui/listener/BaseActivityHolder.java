/*
 * Pairs a BaseActivity with an int kind, both public final fields set once in the constructor.
 */
package app.ui.listener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;

public final class BaseActivityHolder {
   public final BaseActivity activity;
   public final int kind;


   public BaseActivityHolder(BaseActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   private void release() {
   }
}
