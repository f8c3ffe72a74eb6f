/*
 * Lists bus stations from a local database, filtered by a region chosen in a spinner and a word
 * typed in a search box; tapping a row opens StationListByUidActivity with that station's details.
 * Queries go through one shared StationListDbAdapter, which is opened when the fragment first
 * becomes visible or a region is picked, and closed in onDestroyView. Text-change queries run on a
 * worker thread. Region changes go through searchStation, whose query runs on the UI thread. Each
 * result cursor is wrapped in a new StationListCursorAdapter, and the previous cursor is closed.
 * The field region decides both the query's region argument and which column layout getInfo reads.
 * A second path, taken when useCursor is false, builds lists of BusStationInfoByPos instead of
 * cursors.
 */
package co.kr.belsaza.seoulbus;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.kr.belsaza.seoulbus.config.Setting;
import co.kr.belsaza.seoulbus.db.StationListDbAdapter;
import co.kr.belsaza.seoulbus.info.BusStationInfoByPos;

import java.util.ArrayList;

public class BusStationSearchActivityFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private final String LOG_TAG = "BusStationSearch";
	private EditText searchEditView;
	private Spinner regionSpinner;
	private StationListCursorAdapter mStationCursorAdapter;
	/**
	 * Full station list for the list path, kept so clearing the search text can show it again
	 * without a query.
	 */
	private ArrayList<BusStationInfoByPos> allStatioinList;
	private StationListAdapter mStationAdapter;
	private ListView stationListView;
	private View searchProgressView;

	/**
	 * Selects the cursor-backed path; with it true, every branch that builds lists of
	 * BusStationInfoByPos is skipped.
	 */
	private boolean useCursor = true;

	/**
	 * Spinner position last searched. It is written on searchStation's worker thread and read by
	 * queries, getInfo and both adapters. Only the value 1 is treated specially; any other value
	 * queries region 0.
	 */
	private int region;
	/**
	 * Shared database adapter for the cursor path; every cursor shown in the list comes from it,
	 * so it must stay open while the list is on screen.
	 */
	private StationListDbAdapter stationListAdapter;

	private Setting mSetting;

	private ArrayList<BusStationInfoByPos> curList;

	/**
	 * Guards the open of stationListAdapter so that setUserVisibleHint and onItemSelected,
	 * whichever runs first, open it once. onDestroyView resets it.
	 */
	private boolean isDbAdapterOpened = false;

	public BusStationSearchActivityFragment() {
		super();
	}

	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return A new instance of fragment BusStationSearchActivityFragment.
	 */
	public static BusStationSearchActivityFragment newInstance() {
		// The arguments Bundle is empty; nothing in this class reads it.
		BusStationSearchActivityFragment fragment = new BusStationSearchActivityFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setting is created here so that onActivityCreated and the later callbacks can read and
		// store the last chosen region.
		mSetting = new Setting(getActivity());
		return inflater.inflate(R.layout.fragment_bus_station_search, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchEditView = (EditText) getView().findViewById(R.id.search_edit);

		regionSpinner = (Spinner) getView().findViewById(R.id.region_spinner);
		// This local value only picks the spinner's starting item; the field region stays at its
		// default until searchStation sets it.
		int region = mSetting.getLastStationType();

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.region_array,
				R.layout.simple_spinner_item_dark);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionSpinner.setAdapter(adapter);

		searchEditView = (EditText) getView().findViewById(R.id.search_edit);
		searchEditView.addTextChangedListener(textChangeListener);

		stationListView = (ListView) getView().findViewById(R.id.station_list);

		searchProgressView = getView().findViewById(R.id.search_progress);

		if (useCursor) {
			stationListAdapter = new StationListDbAdapter(getActivity());
		}

		if (allStatioinList == null)
			allStatioinList = new ArrayList<BusStationInfoByPos>();

		if (useCursor) {
			mStationCursorAdapter = new StationListCursorAdapter(getActivity(),
					null, true);
			stationListView.setAdapter(mStationCursorAdapter);
			stationListView.setOnItemClickListener(this);
		} else {
			mStationAdapter = new StationListAdapter(getActivity());
			mStationAdapter.setStationList(allStatioinList);
			stationListView.setAdapter(mStationAdapter);
			stationListView.setOnItemClickListener(this);
		}

		// The spinner restores the region saved by onItemSelected on an earlier visit.
		regionSpinner.setSelection(region);
		// Attach the listener after the initial selection so it does not fire for it
		regionSpinner.post(new Runnable() {
			public void run() {
				regionSpinner.setOnItemSelectedListener(BusStationSearchActivityFragment.this);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Runs only on the first visible hint after the view was built, so paging back to the
		// fragment does not reload it.
		if (isVisibleToUser && !isDbAdapterOpened) {
			isDbAdapterOpened = true;

			// The hint can arrive before onActivityCreated has found the view, hence the null
			// check.
			if (searchProgressView != null)
				searchProgressView.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {
				public void run() {
					try {
						// The short delay lets the view be shown before the query work starts.
						// A fragment detached during it loads nothing.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// The adapter is opened on the UI thread just before the first query,
							// which also runs there through searchStation.
							stationListAdapter.open();

							// Loads with the saved region rather than the spinner, because the
							// spinner listener may not be attached yet.
							int region = mSetting.getLastStationType();

							searchStation(region);
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the position so the next onActivityCreated selects the same region.
		mSetting.setLastStationType(position);

		searchProgressView.setVisibility(View.VISIBLE);

		// A region can be picked before setUserVisibleHint has opened the adapter; this opens it
		// then and stops the delayed load from opening it again.
		if (!isDbAdapterOpened) {
			isDbAdapterOpened = true;
			stationListAdapter.open();
		}

		searchStation(position);
	}

	/**
	 * Sets region on a worker thread, then runs the query and swaps the adapter on the UI thread.
	 * With text present it filters by that text; otherwise it fetches the whole region. For
	 * example, position 2 gives region 2, so fetchRecord or fetchAllRecord is called with 0.
	 */
	private void searchStation(final int position) {
		new Thread(new Runnable() {
			public void run() {
				region = position;
				if (useCursor) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Cursor cursor;
								String searchWord = searchEditView.getText()
										.toString();

								if (searchWord != null
										&& searchWord.length() > 0) {
									if (region == 1) {
										cursor = stationListAdapter
												.fetchRecord(searchWord, 1);
									} else {
										cursor = stationListAdapter
												.fetchRecord(searchWord, 0);
									}
								} else {
									if (region == 1) {
										cursor = stationListAdapter
												.fetchAllRecord(1);
									} else {
										cursor = stationListAdapter
												.fetchAllRecord(0);
									}
								}

								// A new adapter is built for every search instead of swapping the
								// cursor, and the old adapter's cursor is closed once it is replaced.
								Cursor oldCursor = mStationCursorAdapter.getCursor();
								mStationCursorAdapter = new StationListCursorAdapter(
										getActivity(), cursor, true);
								stationListView
										.setAdapter(mStationCursorAdapter);
								if (oldCursor != null) oldCursor.close();
								searchProgressView.setVisibility(View.GONE);
							}
						});
					}
				} else {
					// List path: the list is built off the UI thread with getAllStation and only
					// handed to the adapter on it.
					allStatioinList = BusStationSearchActivityFragment.this
							.getAllStation(position);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mStationAdapter.setStationList(allStatioinList);
								mStationAdapter.notifyDataSetChanged();

								searchProgressView.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		}).start();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each keystroke starts a new background query. The threads are not cancelled; a
			// result for text that has changed since is dropped when it arrives.
			searchProgressView.setVisibility(View.VISIBLE);

			// The word is captured once so that the UI-thread callback can compare it with the
			// box's text when the result arrives.
			final String searchWord = searchEditView.getText().toString();

			// A non-empty word filters the region; an empty one reloads every station of the
			// region.
			if (searchWord.length() > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (useCursor) {
							Cursor cursor;
							// Same rule as searchStation: region 1 queries with 1, any other
							// region with 0.
							if (region == 1) {
								cursor = stationListAdapter.fetchRecord(
										searchWord, 1);
							} else {
								cursor = stationListAdapter.fetchRecord(
										searchWord, 0);
							}
							final Cursor resultCursor = cursor;

							if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// The rows of a word typed over since are dropped.
									if (!searchWord.equals(searchEditView.getText().toString())) {
										resultCursor.close();
										return;
									}
									Cursor oldCursor = mStationCursorAdapter.getCursor();
									mStationCursorAdapter = new StationListCursorAdapter(
											getActivity(), resultCursor, true);
									stationListView
											.setAdapter(mStationCursorAdapter);
									if (oldCursor != null) oldCursor.close();
									searchProgressView.setVisibility(View.GONE);
								}
							});
						} else {
							// List path: searchStation(String) opens and closes its own database
							// adapter, so it does not depend on stationListAdapter being open.
							final ArrayList<BusStationInfoByPos> stationList = searchStation(
									searchWord);

							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										mStationAdapter.setStationList(stationList);
										mStationAdapter.notifyDataSetChanged();
										searchProgressView
												.setVisibility(View.GONE);
									}
								});
							}
						}
					}
				}).start();
			} else {
				if (useCursor) {
					new Thread(new Runnable() {
						public void run() {
							Cursor cursor;
							if (region == 1) {
								cursor = stationListAdapter.fetchAllRecord(1);
							} else {
								cursor = stationListAdapter.fetchAllRecord(0);
							}

							if (getActivity() != null) {
								final Cursor resultCursor = cursor;
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// Here searchWord is empty, so the full list is dropped if
										// anything has been typed since the query started.
										if (!searchWord.equals(searchEditView.getText().toString())) {
											resultCursor.close();
											return;
										}
										Cursor oldCursor = mStationCursorAdapter.getCursor();
										mStationCursorAdapter = new StationListCursorAdapter(
												getActivity(), resultCursor,
												true);
										stationListView
												.setAdapter(mStationCursorAdapter);
										if (oldCursor != null) oldCursor.close();
										searchProgressView
												.setVisibility(View.GONE);
									}
								});
							}
						}
					}).start();
				} else {
					// Clearing the box in list mode restores the full list at once, with no thread
					// or query.
					mStationAdapter.setStationList(allStatioinList);
					mStationAdapter.notifyDataSetChanged();
					searchProgressView.setVisibility(View.GONE);
				}
			}

		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the soft keyboard left open by the search box when its view goes away.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);

		// The shared adapter is closed only if this view opened it.
		if (useCursor && isDbAdapterOpened)
			stationListAdapter.close();
		// The next view's adapter is opened when that view is shown.
		isDbAdapterOpened = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		BusStationInfoByPos info;
		if (useCursor) {
			// CursorAdapter.getItem returns its cursor moved to row pos, so getInfo reads the
			// tapped station.
			Cursor c = (Cursor) mStationCursorAdapter.getItem(pos);

			// In the cursor path getInfo leaves mobileNoSi and flag unset, so those two extras
			// carry whatever BusStationInfoByPos holds by default.
			info = getInfo(c, region);
		} else {
			info = (BusStationInfoByPos) mStationAdapter.getItem(pos);
		}

		Intent i = new Intent(getActivity(), StationListByUidActivity.class);
		i.putExtra(StationListByUidActivity.EXTRA_ARS_ID, info.arsId);
		i.putExtra(StationListByUidActivity.EXTRA_ST_NM, info.stNm);
		i.putExtra(StationListByUidActivity.EXTRA_REGION, info.region);
		i.putExtra(StationListByUidActivity.EXTRA_STATION_ID, info.stId);
		i.putExtra(StationListByUidActivity.EXTRA_MOBILE_NOSI, info.mobileNoSi);
		i.putExtra(StationListByUidActivity.EXTRA_FLAG, info.flag);
		startActivity(i);
		// Slides the new screen in from the right to match the forward navigation.
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Reads the cursor's current row by column position. The layout depends on region: for region
	 * 1, stNm is column 3, arsId 1, stId 2, map position 9 and 10, GPS 7 and 8; otherwise columns
	 * 1 to 7 hold stNm, posX, posY, arsId, gpsX, gpsY and stId in that order. The row is not
	 * moved.
	 */
	private BusStationInfoByPos getInfo(Cursor cursor, int region) {
		BusStationInfoByPos info = new BusStationInfoByPos();

		if (region == 1) {
			info.stNm = cursor.getString(3);
			info.posX = cursor.getDouble(9);
			info.posY = cursor.getDouble(10);
			info.arsId = cursor.getString(1);
			info.gpsX = cursor.getDouble(7);
			info.gpsY = cursor.getDouble(8);
			info.stId = cursor.getString(2);
			info.region = 1;
		} else {
			info.stNm = cursor.getString(1);
			info.posX = cursor.getDouble(2);
			info.posY = cursor.getDouble(3);
			info.arsId = cursor.getString(4);
			info.gpsX = cursor.getDouble(5);
			info.gpsY = cursor.getDouble(6);
			info.stId = cursor.getString(7);
			info.region = 0;
		}

		return info;
	}

	/**
	 * Cursor-backed list adapter. newView inflates a row once and stores its text views in a
	 * ViewHolder tag; bindView reuses them. A fresh instance is made for every new result cursor.
	 */
	private class StationListCursorAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return super.getCount();
		}

		public StationListCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);

			mInflater = LayoutInflater.from(context);
		}

		private class ViewHolder {
			TextView routeNameView;
			TextView routeTypeView;
			TextView routeSummaryView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Every row reaching bindView was built by newView, so the tag is always a ViewHolder.
			ViewHolder holder = (ViewHolder) view.getTag();

			// Uses the fragment's current region to choose the column layout. The cursor and
			// region must match, which holds because region is set before the query that produced
			// this cursor.
			BusStationInfoByPos info = getInfo(cursor, region);

			holder.routeNameView.setText(info.stNm);
			holder.routeTypeView.setText("");
			// Region 0 rows show arsId as the summary, and other regions show stId.
			if (region == 0) {
				holder.routeSummaryView.setText(info.arsId);
			} else {
				holder.routeSummaryView.setText(info.stId);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View item = mInflater.inflate(R.layout.bus_search_route_list,
					parent, false);

			ViewHolder holder = new ViewHolder();
			holder.routeNameView = (TextView) item.findViewById(R.id.route_nm);
			holder.routeTypeView = (TextView) item
					.findViewById(R.id.route_type);
			holder.routeSummaryView = (TextView) item.findViewById(R.id.summary);

			item.setTag(holder);

			return item;
		}

	}

	/**
	 * Runs a text search for the current region on a private StationListDbAdapter and copies every
	 * row into a list, using the same column positions as getInfo. The cursor and the adapter are
	 * both closed before it returns. With no rows, the empty list is returned.
	 */
	private ArrayList<BusStationInfoByPos> searchStation(String searchWord) {
		ArrayList<BusStationInfoByPos> list = new ArrayList<BusStationInfoByPos>();

		StationListDbAdapter stationListAdapter = new StationListDbAdapter(
				getActivity());
		stationListAdapter.open();

		if (region == 1) {
			Cursor cursor = stationListAdapter.fetchRecord(searchWord, 1);
			if (cursor.getCount() > 0) {
				// The do-while reads the row the cursor is on before advancing, and stops when
				// moveToNext returns false.
				do {
					if (cursor == null)
						break;
					BusStationInfoByPos info = new BusStationInfoByPos();
					info.stNm = cursor.getString(3);
					info.posX = cursor.getDouble(9);
					info.posY = cursor.getDouble(10);
					info.arsId = cursor.getString(1);
					info.gpsX = cursor.getDouble(7);
					info.gpsY = cursor.getDouble(8);
					info.stId = cursor.getString(2);
					info.region = 1;
					list.add(info);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		} else {
			Cursor cursor = stationListAdapter.fetchRecord(searchWord, 0);

			if (cursor.getCount() > 0) {
				do {
					if (cursor == null)
						break;

					BusStationInfoByPos info = new BusStationInfoByPos();
					info.stNm = cursor.getString(1);
					info.posX = cursor.getDouble(2);
					info.posY = cursor.getDouble(3);
					info.arsId = cursor.getString(4);
					info.gpsX = cursor.getDouble(5);
					info.gpsY = cursor.getDouble(6);
					info.stId = cursor.getString(7);
					info.region = 0;
					list.add(info);

				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}

		stationListAdapter.close();

		return list;
	}

	/**
	 * Copies every station of one region into a list, reading columns by name rather than by
	 * position. For region 1, STATION_ID becomes arsId and MOBILE_NO becomes stId, and mobileNoSi
	 * and flag are also filled, which getInfo does not do. Its own adapter and cursor are closed
	 * before returning.
	 */
	private ArrayList<BusStationInfoByPos> getAllStation(int region) {
		ArrayList<BusStationInfoByPos> list = new ArrayList<BusStationInfoByPos>();

		StationListDbAdapter stationListAdapter = new StationListDbAdapter(
				getActivity());

		stationListAdapter.open();

		if (region == 1) {
			Cursor cursor = stationListAdapter.fetchAllRecord(1);

			if (cursor.getCount() > 0) {
				do {
					if (cursor == null)
						break;

					BusStationInfoByPos info = new BusStationInfoByPos();
					info.stNm = cursor.getString(cursor
							.getColumnIndex("STATION_NM"));
					info.posX = cursor.getDouble(cursor
							.getColumnIndex("MAP_X"));
					info.posY = cursor.getDouble(cursor
							.getColumnIndex("MAP_Y"));
					info.arsId = cursor.getString(cursor
							.getColumnIndex("STATION_ID"));
					info.gpsX = cursor.getDouble(cursor
							.getColumnIndex("WGS_X"));
					info.gpsY = cursor.getDouble(cursor
							.getColumnIndex("WGS_Y"));
					info.stId = cursor.getString(cursor
							.getColumnIndex("MOBILE_NO"));
					info.mobileNoSi = cursor.getString(cursor
							.getColumnIndex("MOBILE_NO_SI"));
					info.flag = cursor.getString(cursor
							.getColumnIndex("SI_FLAG"));
					info.region = 1;
					list.add(info);
				} while (cursor.moveToNext());
			}

			if (cursor != null)
				cursor.close();
		} else {
			Cursor cursor = stationListAdapter.fetchAllRecord(0);

			if (cursor.getCount() > 0) {
				do {
					if (cursor == null)
						break;

					BusStationInfoByPos info = new BusStationInfoByPos();
					info.stNm = cursor.getString(cursor
							.getColumnIndex("stNm"));
					info.posX = cursor.getDouble(cursor
							.getColumnIndex("posX"));
					info.posY = cursor.getDouble(cursor
							.getColumnIndex("posY"));
					info.arsId = cursor.getString(cursor
							.getColumnIndex("arsId"));
					info.gpsX = cursor.getDouble(cursor
							.getColumnIndex("gpsX"));
					info.gpsY = cursor.getDouble(cursor
							.getColumnIndex("gpsY"));
					info.stId = cursor.getString(cursor
							.getColumnIndex("stId"));
					info.region = 0;
					list.add(info);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		stationListAdapter.close();
		return list;
	}

	/**
	 * List-backed adapter for the list path. It shows the same row layout as
	 * StationListCursorAdapter, and each item's id is its position.
	 */
	private class StationListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<BusStationInfoByPos> stationList;

		public StationListAdapter(Context context) {
			mContext = context;
		}

		public void setStationList(ArrayList<BusStationInfoByPos> stationList) {
			this.stationList = stationList;
		}

		@Override
		public int getCount() {
			// stationList must be set before the list is drawn; setStationList is always called
			// before the adapter is attached in onActivityCreated.
			return stationList.size();
		}

		@Override
		public Object getItem(int position) {
			return stationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;

			// Reuses a recycled row when one is given and inflates one only otherwise. The text
			// views are looked up on every call, since no holder is kept.
			if (itemView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);

				itemView = inflater.inflate(R.layout.bus_search_route_list,
						parent, false);
			}

			BusStationInfoByPos info = stationList.get(position);

			TextView routeNameView = (TextView) itemView
					.findViewById(R.id.route_nm);
			routeNameView.setText(info.stNm);
			TextView routeTypeView = (TextView) itemView
					.findViewById(R.id.route_type);
			routeTypeView.setText("");
			TextView routeSummaryView = (TextView) itemView
					.findViewById(R.id.summary);
			// The summary follows the fragment's current region, not the item's own region field.
			if (region == 0) {
				routeSummaryView.setText(info.arsId);
			} else {
				routeSummaryView.setText(info.stId);
			}

			return itemView;
		}
	}

}
