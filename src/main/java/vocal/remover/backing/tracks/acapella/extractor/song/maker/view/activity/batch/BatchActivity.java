/*
 * Lists the chosen audio files above one settings panel, then processes them one after the other
 * on the shared SplitSession once the panel reports a choice. onCreate reads the files and the
 * task type from the intent, picks the volume panel for type 5 and the format panel otherwise, and
 * registers itself as that panel's listener. onAction copies the list, starts the session, queues
 * the per-file work and closes this screen at once, so progress and results are held only by the
 * session.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.convert.ConvertConfig;
import app.download2.FileUtils;
import app.media2.AppInfo;
import app.player.listener.ViewClickListener;
import app.task2.SplitSession;
import app.task2.TaskHolder;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/**
 * The batch tools: the files chosen in the picker ("k_data") are converted to the format chosen in
 * the ConvertActionView (tool 9), or set to the level chosen in the SetVolumeView (tool 5, the
 * "k_task_type"), one after the other in the background; the result page follows the progress and
 * lists the new files, which are saved in the app's music folder.
 */
public final class BatchActivity extends AppCompatActivity implements BaseActionView.ActionListener
{
    public static final int DEFAULT_INDEX = 0;

    public ArrayList<SourceItem> items;
    public ConvertActionView convertView;
    public SetVolumeView volumeView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing or empty list closes the screen before any view is built.
        items = getIntent().getParcelableArrayListExtra("k_data");
        if (items == null || items.isEmpty())
        {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setSupportActionBar(toolbar);
        // A missing task type defaults to 9, so only an explicit 5 picks the volume panel; the
        // title then reads e.g. "Convert 3 files" or "Volume of 1 file".
        boolean volume = getIntent().getIntExtra("k_task_type", 9) == 5;
        setTitle((volume ? "Volume of " : "Convert ") + items.size() + (items.size() == 1 ? " file" : " files"));
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 13));

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2 this is 32, giving each row 32 px side padding and 16 px
        // above and below.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (SourceItem item : items)
        {
            TextView row = new TextView(this);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setText(FileUtils.getFileNameWithoutExtension(item.getPath()) + "  ·  "
                    + FileUtils.getExtensionAfterDot(item.getPath()) + "  ·  " + Formatter.formatFileSize(this, item.getSize()));
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        // Height 0 with weight 1 lets the list take whatever the toolbar and panel leave, and
        // scroll when it is longer.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        BaseActionView panel;
        if (volume)
        {
            panel = volumeView = new SetVolumeView(this);
        }
        else
        {
            panel = convertView = new ConvertActionView(this);
        }
        panel.setActionListener(this);
        root.addView(panel);
        setContentView(root);
    }

    /**
     * The confirmed format (a ConvertConfig) or level (a Float): every file is converted or set to
     * it, and the result page opens.
     */
    @Override
    public void onAction(Object action)
    {
        // Only a ConvertConfig yields an extension and only a Float yields a level; any other
        // action leaves extension null and level 1, which takes the volume path at an unchanged
        // level.
        final String extension = action instanceof ConvertConfig ? ((ConvertConfig) action).extension : null;
        final float level = action instanceof Float ? (Float) action : 1f;
        SplitSession session = TaskHolder.instance;
        // A separate list, so the queued work keeps its own set of files.
        ArrayList<SourceItem> sources = new ArrayList<>(items);
        String firstPath = sources.get(0).getPath();
        // Without a target format the session gets the first file's own extension with a dot put
        // before it.
        session.start(sources.size(), firstPath, extension != null ? extension : "." + FileUtils.getExtensionAfterDot(firstPath));
        session.runWhenStorageFree(() -> {
            // advance(i) is asked before each file, and a false answer ends the loop early.
            for (int i = 0; i < sources.size() && session.advance(i); i++)
            {
                String path = sources.get(i).getPath();
                String ext = extension != null ? extension : "." + FileUtils.getExtensionAfterDot(path);
                // Each output keeps the source's base name and, without a target format, its own
                // extension too.
                String out = AppInfo.uniqueFilePath(FileUtils.getFileNameWithoutExtension(path), ext, true);
                session.processor.prepare();
                String done = extension != null ? session.processor.convert(path, out, 0f, 0f)
                        : session.processor.mixTracks(java.util.Collections.singletonList(path),
                        java.util.Collections.singletonList(level), out, 0f, 0f, 1f);
                // A null result is skipped, so outputs can hold fewer paths than there were
                // sources.
                if (done != null) session.outputs.add(done);
                // Checked after each file: on low storage the remaining files are dropped, yet
                // finish still receives what was made.
                if (SplitSession.hasLowStorage()) break;
            }
            session.finish(session.outputs);
        });
        ActivityHelper.recordExport(this);
        // The screen closes right after queueing; the work goes on in the session.
        finish();
    }
}
