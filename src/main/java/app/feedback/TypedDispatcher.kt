/*
 * Routes callbacks from several screens through one listener object, and kind and the runtime type
 * of target decide which screen it drives. onItemClick either opens a conversation's messages or
 * closes the picture preview. onSource attaches a picked image to the feedback form. updateChords
 * turns transcription segments into Chord values for a view model. Each method casts target to its
 * own expected type, so calling one whose type does not match target throws ClassCastException.
 */
package app.feedback

import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import chord.view.Chord
import com.bumptech.glide.Glide
import com.dorvirix.feedbacklib.R.layout
import com.dorvirix.feedbacklib.activity.ConversationActivity
import com.dorvirix.feedbacklib.activity.FeedbackActivity
import com.dorvirix.feedbacklib.activity.MessageActivity
import com.dorvirix.feedbacklib.activity.PreviewPictureActivity
import itemclick.OnItemClickListener
import model.Conversation
import media.listeners.SourceListener
import app.chord.transcription.ChordSegment
import app.chord.transcription.TranscribeResult
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ChordPlayVM

/**
 * target is cast to a different class per method, so the caller must create one instance per use
 * with a matching target.
 */
class TypedDispatcher(@JvmField var target: Any?, @JvmField val kind: Int) : OnItemClickListener, SourceListener {
    override fun onItemClick(position: Int) {
        // Any kind other than 2 falls through to finishing the preview screen.
        if (kind == 2) {
            val a_ = target as ConversationActivity
            // position indexes the adapter's current items, so it must be within their bounds.
            val conversation = a_.adapter.items[position] as Conversation
            val intent = Intent(a_, MessageActivity::class.java)
            intent.putExtra("conversation", conversation)
            a_.startActivity(intent)
            return
        }
        (target as PreviewPictureActivity).finish()
    }

    override fun onSource(s: String?) {
        val baseActivity1 = target as FeedbackActivity
        // A null source adds nothing, so neither the path list nor the layout changes.
        if (s != null) {
            baseActivity1.imagePaths.add(s)
            val imageView = LayoutInflater.from(baseActivity1).inflate(layout.layout_picture_item, baseActivity1.picturesLayout, false) as ImageView
            Glide.with(baseActivity1).load(s).into(imageView)
            // The view's tag holds the same path that was appended to imagePaths, which keeps each
            // thumbnail tied to its entry.
            imageView.tag = s
            baseActivity1.picturesLayout.addView(imageView)
            imageView.setOnClickListener(baseActivity1.eventListener)
        }
    }


    fun updateChords(result: TranscribeResult) {
        val vm = target as ChordPlayVM
        // A cleared view model gets no update, and chordsReady stays unchanged.
        if (vm.isCleared) return
        val chords = vm.chords
        val segments = result.chordSegments
        val collection = ArrayList<Chord>(segments.size)

        for (segment in segments as List<ChordSegment>) {
            val label = segment.label
            val length = label.length
            val end = segment.endMs
            val start = segment.startMs

            // An empty label or "N" becomes Chord("N", "", start, end).
            val chord = if (length == 0 || label == "N") {
                Chord("N", "", start, end)
            } else {
                val colon: Int = label.indexOf(':')
                if (colon < 0) {
                    Chord(label, "", start, end)
                } else {
                    // The label is split at the first colon, so "C:maj7" gives ("C", "maj7"), "G:"
                    // gives ("G", ""), and "Am" with no colon stays ("Am", "").
                    val substring1 = label.substring(0, colon)
                    val substring2 = label.substring(colon + 1)
                    Chord(substring1, substring2, start, end)
                }
            }

            collection.add(chord)
        }

        // postValue is used so this can run off the main thread. chordsReady is posted only after
        // the list has been posted and kept.
        chords.postValue(collection)
        vm.keepChords(collection)
        (target as ChordPlayVM).chordsReady.postValue(true)
    }
}
