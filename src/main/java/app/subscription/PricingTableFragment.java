/*
 * Fragment that builds a two-column plan comparison table, free plan against PRO. initViews builds
 * the feature list, fills one SelectionGroup per plan with cells keyed by feature id, then adds a
 * header row of plan names and icons. After that it adds one row per feature, and each cell in
 * that row shows either text or a checked or unchecked icon. Both view model hooks are empty.
 */
package app.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.media.picker.ViewModelFragment;

import collections.CollectionsKt;
import collections.IndexUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import donate.billing.Feature;

import audio.util.AppSdkCore;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class PricingTableFragment extends ViewModelFragment<BaseViewModel> {

	public ArrayList<SelectionGroup> rows;

	@Override
	public final void initViewModel() {
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_pricing_table_view;
	}

	@Override
	public final void initViews(View rootView, Bundle savedInstanceState) {
		TableLayout tableLayout = rootView.findViewById(R.id.table_layout);
		Context ctx = tableLayout.getContext();
		// rows is set only here and is rebuilt on each call, so a new view gets a full table.
		if(ctx==null)
			return;
		// Three fixed features come first, followed by AppSdkCore's extras. Because the list
		// always starts with the three fixed entries, the get(0) to get(2) calls below always
		// succeed.
		ArrayList<Feature> features = CollectionsKt.plus((Collection) IndexUtils.listOf(new Feature[]{
			new Feature(0, R.string.text_remove_vocal, R.drawable.ic_vocal_remover),
				new Feature(1,R.string.text_24x7_support,R.drawable.ic_baseline_support_agent_24),
			new Feature(2,R.string.text_in_app_payment,R.drawable.ic_google_play_payment),
	}), (Iterable) AppSdkCore.getExtraFeatures());
		Feature feature0 = features.get(0);
		Feature feature1 = features.get(1);
		Feature feature2 = features.get(2);
		// One entry per column: the free plan and the PRO plan.
		String[] titles = new String[]{ctx.getString(R.string.text_manager_profile), "PRO"};
		int[] iconIds = new int[]{0, R.drawable.ic_pro};
		// Index 0 holds the free plan's text and index 1 holds PRO's. For the free plan,
		// String.format puts 1 into the first label and 5 into the second; both PRO labels use the
		// no-watermark string.
		String[] firstLabels = new String[]{String.format(ctx.getString(R.string.text_text_1_min_track), 1),
				ctx.getString(R.string.text_no_watermark)};
		String[] secondLabels = new String[]{String.format(ctx.getString(R.string.text_text_5_min_track), 5),
				ctx.getString(R.string.text_no_watermark)};
		String[] thirdLabels = new String[]{String.format(ctx.getString(R.string.text_x_format), "1/2"),
				String.format(ctx.getString(R.string.text_x_format), "1/2/4/5")};
		// Extra features show as unchecked for the free plan and as checked for PRO.
		boolean[] checksArray = new boolean[]{false, true};

		LayoutInflater inflater = LayoutInflater.from(ctx);
		rows = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			SelectionGroup row = new SelectionGroup();
			// The map must exist before addChoice, which puts each item into it.
			row.choicesByOption = new HashMap<>();
			row.iconRes = iconIds[i];
			row.label = titles[i];
			// The two-argument constructor sets a label, so these three cells render as text.
			row.addChoice(new SelectionItem(feature0, firstLabels[i]));
			row.addChoice(new SelectionItem(feature1, secondLabels[i]));
			row.addChoice(new SelectionItem(feature2, thirdLabels[i]));
			// Remaining features are shown as checked or unchecked icons.
			for (int j = 3, size = features.size(); j < size; j++) {
				Feature option = features.get(j);
				// The no-argument constructor leaves the label null, so this cell renders as an
				// icon.
				SelectionItem item = new SelectionItem();
				item.option = option;
				item.selected = checksArray[i];
				row.addChoice(item);
			}
			rows.add(row);
		}

		// Header row: an empty corner cell followed by one cell per plan, three cells in all.
		TableRow tableRow = new TableRow(getContext());
		tableRow.setWeightSum(3);
		TextView label = (TextView) inflater.inflate(R.layout.item_pricing_table_label_view, tableRow, false);
		label.setText("");
		tableRow.addView(label);

		for (SelectionGroup group : rows) {
			LinearLayout columnView = (LinearLayout) inflater.inflate(R.layout.item_pricing_table_price_view, tableRow, false);
			// The price layout is read by child position: child 0 is the plan name and child 1 is
			// its icon.
			TextView priceNameLabel = (TextView) columnView.getChildAt(0);
			ImageView proImage = (ImageView) columnView.getChildAt(1);
			priceNameLabel.setText(group.label);
			int iconRes = group.iconRes;
			// An icon id of 0 marks the free plan, which has no icon, so the image is hidden.
			if (iconRes == 0) {
				proImage.setVisibility(View.GONE);
			} else {
				proImage.setImageResource(iconRes);
			}
			tableRow.addView(columnView);
		}
		tableLayout.addView(tableRow);

		// One body row per feature, in list order. Cells are looked up by feature id, so duplicate
		// ids would make a later choice overwrite an earlier one in the map.
		for(Feature option : features){
			TableRow row = new TableRow(getContext());
			row.setWeightSum(3);
			int nameRes = option.name;
			TextView labelView = (TextView) inflater.inflate(R.layout.item_pricing_table_label_view, row, false);
			labelView.setText(nameRes);
			row.addView(labelView);
			for(SelectionGroup group : rows){
				SelectionItem item = (SelectionItem) group.choicesByOption.get(option.id);
				String label12 = item.label;
				// A null label marks an extra-feature cell, which shows a check icon chosen from
				// item.selected.
				if(label12==null) {
					ImageView view = (ImageView) inflater.inflate(R.layout.item_pricing_table_item_view, row, false);
					int iconRes = item.selected ? R.drawable.ic_checked_24_dp : R.drawable.ic_unchecked_24_dp;
					view.setImageResource(iconRes);
					row.addView(view);
				} else {
					TextView textView = (TextView) inflater.inflate(R.layout.item_pricing_table_item_column_view, row, false);
					textView.setText(label12);
					row.addView(textView);
				}
			}
			tableLayout.addView(row);
		}

	}

	@Override
	public final void observeViewModel() {
	}
}
