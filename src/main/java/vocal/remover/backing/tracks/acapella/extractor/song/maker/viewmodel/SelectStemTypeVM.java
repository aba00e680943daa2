/*
 * Builds the four stem-type choices in the constructor, in list order: type codes 2, 3, 4 and 5
 * with stemCount 1, 2, 4 and 5. Each title joins localized strings with single spaces, and only
 * the last two are marked isPro. typeList, selectedType and selectedIndex start null or zero.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.StemType;

public class SelectStemTypeVM extends BaseViewModel {

    public final ArrayList stemTypes = new ArrayList(4);
    public ArrayList typeList;
    public StemType selectedType;
    public int selectedIndex;

    public SelectStemTypeVM(Application application) {
        super(application);
        StemType stemType = new StemType();
        stemType.stemType = 2;
        stemType.stemCount = 1;
        stemType.title = application.getString(2131886109);
        stemTypes.add(stemType);

        stemType = new StemType();
        stemType.stemType = 3;
        stemType.stemCount = 2;
        // Titles grow by one leading string and then by inserted ones: this entry joins two
        // strings, the next four and the last five, all separated by spaces.
        stemType.title = application.getString(2131886789) + " " + application.getString(2131886109);
        stemTypes.add(stemType);

        stemType = new StemType();
        stemType.stemType = 4;
        stemType.stemCount = 4;
        stemType.title = application.getString(2131886789) + " " + application.getString(2131886242) + " " + application.getString(2131886153) + " " + application.getString(2131886507);
        stemType.isPro = true;
        stemTypes.add(stemType);

        stemType = new StemType();
        stemType.stemType = 5;
        stemType.stemCount = 5;
        stemType.title = application.getString(2131886789) + " " + application.getString(2131886242) + " " + application.getString(2131886153) + " " + application.getString(2131886520) + " " + application.getString(2131886507);
        stemType.isPro = true;
        stemTypes.add(stemType);
    }

}
