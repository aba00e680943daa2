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
 * The batch converter (tool 9): the files chosen in the picker ("k_data") are converted to the
 * format chosen in the ConvertActionView, one after the other in the background; the result page
 * follows the progress and lists the converted files, which are saved in the app's music folder.
 */
public final class BatchActivity extends AppCompatActivity implements BaseActionView.ActionListener
{
    public static final int DEFAULT_INDEX = 0;

    public ArrayList<SourceItem> items;
    public ConvertActionView convertView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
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
        setTitle("Convert " + items.size() + (items.size() == 1 ? " file" : " files"));
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 13));

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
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
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        convertView = new ConvertActionView(this);
        convertView.setActionListener(this);
        root.addView(convertView);
        setContentView(root);
    }

    /** The confirmed format: every file is converted to it and the result page opens. */
    @Override
    public void onAction(Object action)
    {
        String extension = ((ConvertConfig) action).extension;
        SplitSession session = TaskHolder.instance;
        ArrayList<SourceItem> sources = new ArrayList<>(items);
        session.start(sources.size(), sources.get(0).getPath(), extension);
        session.runWhenStorageFree(() -> {
            for (int i = 0; i < sources.size() && session.advance(i); i++)
            {
                String path = sources.get(i).getPath();
                String out = AppInfo.uniqueFilePath(FileUtils.getFileNameWithoutExtension(path), extension, true);
                session.processor.prepare();
                String done = session.processor.convert(path, out, 0f, 0f);
                if (done != null) session.outputs.add(done);
                if (SplitSession.hasLowStorage()) break;
            }
            session.finish(session.outputs);
        });
        ActivityHelper.recordExport(this);
        finish();
    }
}
