/*
 * Fills tools in the constructor with a fixed sequence of ToolItem entries, each built from a tool
 * number and three resource ids. The order is 1, 7, 3, 6, 5, 2, 11, then 4 when the channel check
 * allows it, then 9 and 10; tools 1, 7, 2 and 10 get a badge.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.media2.AppInfo;

import android.app.Application;

import java.util.ArrayList;

import toolkit.ToolItem;

public class ToolsFragmentVM extends BaseViewModel {

    public final ArrayList tools = new ArrayList();

    public ToolsFragmentVM(Application application) {
        super(application);

        ToolItem tool = new ToolItem(1, 2131231186, 2131886596, 2131230883);
        tool.badge = 2131231124;
        tools.add(tool);

        tool = new ToolItem(7, 2131231188, 2131886581, 2131230884);
        tool.badge = 2131231124;

        tools.add(tool);

        tools.add(new ToolItem(3, 2131231181, 2131886186, 2131230885));
        tools.add(new ToolItem(6, 2131231189, 2131886788, 2131230886));
        tools.add(new ToolItem(5, 2131231185, 2131886585, 2131230887));

        tool = new ToolItem(2, 2131231187, 2131886593, 2131230889);
        tool.badge = 2131231124;
        tools.add(tool);

        tools.add(new ToolItem(11, 2131231184, 2131886557, 2131230884));

        // Tool 4 is not offered on the yyb and huawei channels.
        if (!"yyb".equals(AppInfo.INSTANCE.getChannel()) && !"huawei".equals(AppInfo.INSTANCE.getChannel())) {
            tool = new ToolItem(4, 2131231180, 2131886176, 2131230888);
            if ("huawei".equals(AppInfo.INSTANCE.getChannel())) {
                tool.badge = 2131231124;
            }
            tools.add(tool);
        }

        // Tool 9 lands at index 8 when tool 4 is present and at index 7 without it, so code that
        // reads tools by position sees a shift.
        tools.add(new ToolItem(9, 2131231182, 2131886331, 2131230885));

        tool = new ToolItem(10, 2131231183, 2131886480, 2131230888);
        tool.badge = 2131231124;
        tools.add(tool);
    }

}
