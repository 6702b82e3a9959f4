package com.alnerio.beercrawler.progress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.ProgressMainActivity;
import com.alnerio.beercrawler.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple ListAdapter that can register to handle specific view ids by row.
 * 
 */
public class HomeListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Inflates the row layout; getView creates a row view only when no recycled one is offered.
	 */
	private LayoutInflater inflater;

	/**
	 * Rows in display order; getView casts each element to HomeListData, so only those should be
	 * added.
	 */
	private List items = new ArrayList();

	public View.OnClickListener rowClickListener;

	HomeListFragment fragment;

	public HomeListAdapter(LayoutInflater inflater, HomeListFragment fragment) {
		super();
		rowClickListener = new HomeListNoOpClickListener(this);
		this.inflater = inflater;
		this.fragment = fragment;
	}

	public void clear() {
		items.clear();
	}

	public void add(HomeListData item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		if (position < items.size()) {
			return items.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so the same pub can get a different id after clear()
		// and re-adding.
		return position;
	}

	/**
	 * Create a new view if neccesary and bind it to this row's details.
	 * 
	 * @param position
	 *            row number, from 0 to getCount()-1
	 * @param convertView
	 *            and existing view that can be reused for this row, or null if
	 *            there isn't one
	 * @param parent
	 *            the parent ViewGroup under which this row view will be held
	 * 
	 * @return the row view, either created new here or reused from convertView.
	 */
	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {
		HomeListViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.progress_check_list_row,
					parent, false);

			holder = new HomeListViewHolder();
			holder.editButton = (ImageButton) convertView
					.findViewById(R.id.edit_button);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.delete_button);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.photoView);
			holder.shareButton = (ImageButton) convertView
					.findViewById(R.id.share_button);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.addressView = (TextView) convertView.findViewById(R.id.count);
			holder.drinkCountView = (TextView) convertView
					.findViewById(R.id.ratingView);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.pub_icon);

			convertView.setTag(holder);
		} else {
			holder = (HomeListViewHolder) convertView
					.getTag();
		}

		// bind the data efficiently with the holder
		int visFlag = ((HomeListData) items.get(position)).getFlagged() ? View.VISIBLE
				: View.INVISIBLE;

		// set on all parts of the row - contents and clickable widgets
		convertView.setOnClickListener(new HomeListPositionClickListener(this,
				position));

		// A new listener carrying the current position is set on every bind, because a recycled
		// row view may last have shown another position.
		HomeListIdClickListener listener = new HomeListIdClickListener(this,
				position);
		holder.editButton.setOnClickListener(listener);
		holder.deleteButton.setOnClickListener(listener);
		holder.shareButton.setOnClickListener(listener);

		// Edit shows only on unflagged rows and delete only on flagged ones, so exactly one of the
		// two is visible.
		holder.editButton.setVisibility(visFlag == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
		holder.deleteButton.setVisibility(visFlag);
		// if pub and flagged the show details
		visFlag = (visFlag == View.VISIBLE && (((HomeListData)items.get(position)).getPubType() == CrawlData.PubType.PUB.ordinal())) ? View.VISIBLE : View.GONE;
		// Here visFlag is VISIBLE only for a flagged row whose pub type is PUB, otherwise GONE, so
		// photo, rating and share take no space.
		holder.photoView.setVisibility(visFlag);
		holder.drinkCountView.setVisibility(visFlag);
		holder.shareButton.setVisibility(visFlag);
		// Share stays hidden while the host activity's joined is false, whatever the flag said;
		// the fragment must sit in a ProgressMainActivity.
		if (!((ProgressMainActivity) fragment.getActivity()).joined) {
			holder.shareButton.setVisibility(View.GONE);
		}

		holder.nameView.setText(((HomeListData) items.get(position)).getName());
		holder.drinkCountView.setText("" + ((HomeListData) items.get(position)).getCount());
		holder.addressView.setText(((HomeListData) items.get(position)).getAddress());
		
		holder.dateView.setText(((HomeListData) items.get(position)).getSubtitle());
		// An empty subtitle collapses the date line instead of leaving a blank gap.
		if(((HomeListData) items.get(position)).getSubtitle().length() == 0) {
			holder.dateView.setVisibility(View.GONE);
		} else {
			holder.dateView.setVisibility(View.VISIBLE);
		}
		holder.iconView
				.setImageDrawable(((HomeListData) items.get(position)).getIcon());

		return convertView;
	}

	/**
	 * Does nothing; rows and buttons use the listeners set in getView.
	 */
	@Override
	public void onClick(View v) {
	}
}
