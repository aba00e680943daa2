/*
 * Hosts the lyrics editor. initData parses the "k_data" extra into LrcEntry rows, gives each row a
 * fresh id from LrcWriter.counter and shows the rows in a RecyclerView through LyricLineAdapter,
 * which receives the same lines list. Right after loading, the rows are serialized with
 * LrcWriter.write into originalText. confirmExit later serializes the current list again and
 * compares, so any edit made to lines in place counts as unsaved. The two buttons, the adapter
 * callbacks and back presses are handled by listener objects that are given this activity.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity

import app.adapters.LyricLineAdapter
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.listener.BackPressCallback
import app.ui.listener.LyricsClickListener
import app.ui.listener.LyricsDialogListener
import app.ui.listener.LyricsEditorCallback
import dialog.ActivityDialogBuilder
import app.ui.runnables.LyricsLrcParser
import app.lyrics.LrcEntry
import app.lyrics.LrcWriter
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel

class LyricsEditorActivity : BaseActivity<BaseViewModel>() {


    companion object {
        const val DEFAULT_MODE = 0
    }

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: LyricLineAdapter

    /**
     * The adapter receives this same instance, so this list is the live edit state that
     * confirmExit serializes.
     */
    @JvmField
    val lines = ArrayList<LrcEntry>()
    /**
     * The baseline is the writer's output, not the raw extra, so formatting differences in the
     * input never count as edits.
     */
    var originalText: String = ""

    // android-all marks findViewById @Nullable; read it as a platform type, as AGP builds do.
    @Suppress("UNCHECKED_CAST") override fun <T : View?> findViewById(id: Int): T = super.findViewById<View>(id) as T

    override fun getLayoutId() = R.layout.activity_lyrics_editor

    override fun initData() {

        recyclerView = findViewById(R.id.recyclerView)

        findViewById<View>(R.id.btnBack).setOnClickListener(LyricsClickListener(0, this))
        findViewById<View>(R.id.btnSave).setOnClickListener(LyricsClickListener(1, this))

        // A missing extra becomes an empty string, which the parser handles like any other input.
        val raw = intent.getStringExtra("k_data").orEmpty()


        // Cleared before refilling so that a repeated initData does not append a second copy of
        // the rows.
        lines.clear()
        val gen = LrcWriter.counter
        lines.addAll(
            LyricsLrcParser.parseLrc(raw).let {
                // When nothing parses, one blank entry at 0 ms is added so the list always has a
                // row to edit. Otherwise each parsed item keeps its time and text but gets a new
                // id.
                if (it.isEmpty()) listOf(LrcEntry(gen.incrementAndGet(), 0L, ""))
                else it.map { p -> LrcEntry(gen.incrementAndGet(), p.timeMs, p.text) }
            }
        )

        originalText = LrcWriter.write(lines)
        adapter = LyricLineAdapter(
            lines,
            LyricsEditorCallback(0, this),
            LyricsEditorCallback(1, this)
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Registered against this activity as lifecycle owner, so the callback is dropped when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 1))
    }

    override fun initEvents() {

    }

    override fun initViews() {
        // Scoped to this activity's viewModelStore, so the same BaseViewModel instance survives
        // configuration changes.
        viewModel = ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory(application))
            .get(BaseViewModel::class.java)
    }

    fun confirmExit() {
        // Unchanged content closes at once. Otherwise the dialog offers save, discard, or a "no"
        // button that has no listener.
        if (LrcWriter.write(lines) == originalText) {
            finish()
            return
        }

        ActivityDialogBuilder(  this)
            .setMessage(R.string.discard_changes)
            .setPositiveButton(R.string.save, LyricsDialogListener(0,this))
            .setNegativeButton(R.string.no, null)
            .setNeutralButton(R.string.discard, LyricsDialogListener(1,this))
            .show()
    }

}
