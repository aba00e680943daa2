/*
 * Lists six other apps, each with an icon, a title, a description resource and a package id, in a
 * vertical RecyclerView through MoreAppAdapter. The toolbar's navigation button is wired with a
 * ViewClickListener. The list is fixed in code; the order below is the order shown.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.player.listener.ViewClickListener;

import app.adapters.MenuItemInfo;
import app.adapters.MoreAppAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class MoreAppActivity extends BaseActivity<BaseViewModel> {
    public static final int FLAG;
    public static final int DEFAULT_INDEX = 0;

    static {
        FLAG = 0;
    }

    @Override
    public final void initEvents() {
        RecyclerView recyclerView = (RecyclerView) findViewById(2131362550);
        // The list is rebuilt whenever initEvents runs and then handed whole to the adapter, which
        // then owns the items shown.
        ArrayList items = new ArrayList<>();
        items.add(new MenuItemInfo(2131231105, getString(2131886113), 2131886112, "com.example.supersound"));
        items.add(new MenuItemInfo(2131231107, getString(2131886600), 2131886599, "com.example.screenshot"));
        items.add(new MenuItemInfo(2131231110, getString(2131886793), 2131886792, "com.example.superrecorder"));
        items.add(new MenuItemInfo(2131231109, getString(2131886786), 2131886785, "superstudio.example.com.superstudio"));
        items.add(new MenuItemInfo(2131231108, getString(2131886616), 2131886615, "com.sample.watermark"));
        items.add(new MenuItemInfo(2131231106, getString(2131886220), 2131886219, "videotomp3converter.pdftoword.jpgtopng.audioconverter.converto"));
        // A vertical linear layout manager is set before the adapter, so the rows stack in a
        // single column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MoreAppAdapter adapter = new MoreAppAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.submitList(items);
    }

    @Override
    public final int getLayoutId() {
        return 2131558444;
    }

    @Override
    public final void initData() {
        Toolbar toolbar = (Toolbar) findViewById(2131362724);
        setSupportActionBar(toolbar);
        setTitle(2131886437);
        // Navigation uses variant 2 of ViewClickListener.
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 2));
    }

    @Override
    public final void initViews() {
    }
}
