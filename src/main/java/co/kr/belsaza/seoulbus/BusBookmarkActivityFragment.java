/*
 * Lists saved bookmarks in a drag-sortable RecyclerView and opens a route or station screen when a
 * row is tapped. A reload reads all bookmarks from BookmarkListDbAdapter on a background thread,
 * either when the tab becomes visible or when a CHANGE_BOOKMARK_ACTION broadcast arrives. It
 * stores them in allBookmarkList and, on the UI thread, wraps them in a new ExampleDataProvider
 * before rebuilding adapter, decorations and touch managers through setDragAndDropRecyclerView.
 * onItemClick indexes the same allBookmarkList by the Integer tag of the clicked view.
 * onDestroyView releases the managers and nulls them, so later reload callbacks return early.
 */
package co.kr.belsaza.seoulbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.belsaza.seoulbus.config.Setting;
import co.kr.belsaza.seoulbus.db.BookmarkListDbAdapter;
import co.kr.belsaza.seoulbus.info.BookmarkInfo;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.List;

public class BusBookmarkActivityFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private RecyclerView bookmarkListView;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * Only released in releaseDragAndDropRecyclerView; no code here creates one.
     */
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    private Setting mSetting;
    private BookmarkListAdapter mBookmarkAdapter;

    /**
     * Source of the rows shown; replaced by a new provider on every reload before the adapter is
     * rebuilt.
     */
    private AbstractDataProvider mDataProvider;
    /**
     * The adapter the RecyclerView actually holds, made by the drag-drop manager around mAdapter.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The unwrapped item adapter that onClick and the notify methods call; null after
     * onDestroyView.
     */
    private MyDraggableSwipeableItemAdapter mAdapter;
    /**
     * Both decorations are kept so the next rebuild can remove the old one before adding its
     * replacement.
     */
    private RecyclerView.ItemDecoration mShadowDecorator;
    private RecyclerView.ItemDecoration mDividerDecorator;

	/**
	 * Last loaded bookmarks. Reload threads assign it; onItemClick reads it by row position.
	 */
	private ArrayList<BookmarkInfo> allBookmarkList;

	/**
	 * Always sets an empty arguments bundle; the fragment reads no arguments.
	 */
	public static BusBookmarkActivityFragment newInstance() {
		BusBookmarkActivityFragment fragment = new BusBookmarkActivityFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public BusBookmarkActivityFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSetting = new Setting(getActivity());

        // Registered once per view; onDestroyView unregisters it, so every onCreateView must be
        // paired with onDestroyView.
        IntentFilter filter = new IntentFilter("co.kr.belsaza.seoulbus.CHANGE_BOOKMARK_ACTION");
        getActivity().registerReceiver(changeBookmarkBroadcast, filter);
		
		return inflater.inflate(R.layout.fragment_bus_bookmark, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // The order_item view toggles the drag handles of all rows (see onClick).
        getView().findViewById(R.id.order_item).setOnClickListener(this);

		bookmarkListView = (RecyclerView) getView().findViewById(R.id.bookmark_list);

        // Reuses a list kept from an earlier view. On first creation the list starts empty, so no
        // rows appear until a reload fills it.
        if(allBookmarkList == null) {
            allBookmarkList = new ArrayList<BookmarkInfo>();
        }

        mDataProvider = new ExampleDataProvider(getActivity().getApplicationContext(), allBookmarkList);

        bookmarkListView.setHasFixedSize(false);

        setDragAndDropRecyclerView();

        // If the tab is already visible when the activity is created, calling
        // setUserVisibleHint(true) starts the first load, since an earlier call may have found no
        // activity and loaded nothing.
        if(getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
	}

    // Reloads bookmarks from the database and rebuilds the list when bookmarks change
    private BroadcastReceiver changeBookmarkBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The database read runs off the main thread; only the rebuild is posted back to the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    allBookmarkList = getAllBookmark();

                    // The fragment may be detached by the time the read finishes, and then the
                    // result is kept in allBookmarkList but not shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing to rebuild while the view is not made yet or is gone.
                                if (mRecyclerViewDragDropManager == null) {
                                    return;
                                }
                                // The old managers are released before setDragAndDropRecyclerView
                                // makes new ones and attaches them to the same RecyclerView.
                                mRecyclerViewDragDropManager.release();
                                mRecyclerViewTouchActionGuardManager.release();
                                mDataProvider = new ExampleDataProvider(getActivity().getApplicationContext(), allBookmarkList);
                                setDragAndDropRecyclerView();
                            }
                        });
                    }
                }
            }).start();
        }
    };
	
	/**
	 * Rebuilds adapter, animator, decorations and touch managers from scratch. bookmarkListView
	 * and mDataProvider must be set before it is called.
	 */
	private void setDragAndDropRecyclerView() {
        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z3));

        // Row clicks from the adapter go to onItemViewClick; remove and pin callbacks do nothing.
        MyDraggableSwipeableItemAdapter myItemAdapter = new MyDraggableSwipeableItemAdapter(mDataProvider);
        myItemAdapter.setEventListener(new MyDraggableSwipeableItemAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position) {
            }

            @Override
            public void onItemPinned(int position) {
            }

            @Override
            public void onItemViewClicked(View v, boolean pinned) {
                onItemViewClick(v, pinned);
            }
        });
        mAdapter = myItemAdapter;

        // The wrapper routes drag events to mAdapter, which is why the RecyclerView gets
        // mWrappedAdapter and not mAdapter.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // With change animations off, notifyItemChanged and notifyDataSetChanged redraw rows
        // without a cross-fade.
        animator.setSupportsChangeAnimations(false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        bookmarkListView.setLayoutManager(mLayoutManager);
        bookmarkListView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        bookmarkListView.setItemAnimator(animator);

        // The nine-patch shadow is only added below Lollipop, where views have no native
        // elevation. The decorations of an earlier build are removed first, so they do not stack.
        if (!supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature. ItemShadowDecorator is not required.
            bookmarkListView.removeItemDecoration(mShadowDecorator);
            mShadowDecorator = new ItemShadowDecorator((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z1));
            bookmarkListView.addItemDecoration(mShadowDecorator);
        }
        // The divider is added on every version, and the previous divider is removed first.
        bookmarkListView.removeItemDecoration(mDividerDecorator);
        mDividerDecorator = new SimpleListDividerDecorator(getResources().getDrawable(R.drawable.list_divider), true);
        bookmarkListView.addItemDecoration(mDividerDecorator);

        // NOTE:
        // The initialization order determines the priority of touch event handling.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(bookmarkListView);
        mRecyclerViewDragDropManager.attachRecyclerView(bookmarkListView);
	}

    @Override
    public void onPause() {
        // Ends any drag still in progress when the fragment leaves the foreground.
        mRecyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Views and adapters are dropped here; a background reload still in flight finds no
        // managers and rebuilds nothing.
        releaseDragAndDropRecyclerView();
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
        // Unregisters after super.onDestroyView while the activity is still reachable through
        // getActivity.
        getActivity().unregisterReceiver(changeBookmarkBroadcast);
    }

    /**
     * Each member is nulled after release, so a repeated call does nothing and reload callbacks
     * that test mRecyclerViewDragDropManager see null.
     */
    private void releaseDragAndDropRecyclerView() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (bookmarkListView != null) {
            bookmarkListView.setItemAnimator(null);
            // The animator and adapter are detached from the view before the reference to it is
            // dropped.
            bookmarkListView.setAdapter(null);
            bookmarkListView = null;
        }

        if (mWrappedAdapter != null) {
            // Releases the whole chain of wrapper adapters built around mAdapter.
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.order_item) {
            // Flips the handle visibility flag and redraws every row so each handle follows it.
            mAdapter.setVisibleDragHandler(!mAdapter.getVisibleDragHandler());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onItemViewClick(View v, boolean pinned) {
        // The view's tag must be an Integer position; a null tag throws NullPointerException on
        // unboxing.
        int position = (Integer) v.getTag();

        // Reuses onItemClick with no AdapterView and id 0; only the position is used there.
        onItemClick(null, v, position, 0);
    }

    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * mAdapter is null after onDestroyView, so this must only be called while the view exists.
     */
    public void notifyItemChanged(int index) {
        mAdapter.notifyItemChanged(index);
    }

    public void notifyItemInserted(int index) {
        mAdapter.notifyItemInserted(index);
        // Scrolls to the new row so it is in view; bookmarkListView is likewise null after
        // onDestroyView.
        bookmarkListView.scrollToPosition(index);
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Reloads on every show because other tabs may have changed bookmarks. The pager can show
		// this tab before it is attached, with no activity to read through yet; onActivityCreated
		// then does the first load.
		if(isVisibleToUser && getActivity() != null) {
			// Reads the database off the main thread and posts the rebuild back, the same way the
			// broadcast receiver does.
			new Thread(new Runnable() {
				@Override
				public void run() {
					allBookmarkList = getAllBookmark();

                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onActivityCreated loads the list of a view made later.
                                if (mRecyclerViewDragDropManager == null) {
                                    return;
                                }
                                mRecyclerViewDragDropManager.release();
                                mRecyclerViewTouchActionGuardManager.release();
                                mDataProvider = new ExampleDataProvider(getActivity().getApplicationContext(), allBookmarkList);
                                setDragAndDropRecyclerView();
                            }
                        });
                    }
				}
			}).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position comes from the drawn row, while allBookmarkList may have been replaced by a
		// reload since then.
		BookmarkInfo info = allBookmarkList.get(position);
		String title = info.title;
		
		// A non-empty name takes the place of the stored title as the heading of the next screen.
		if(info.name != null && info.name.length() > 0) {
			title = info.name;
		}

		// A bookmark with both ids positive opens the route screen together with its station. Only
		// arsId positive opens the station screen, passing desc as the station id. Only busRouteId
		// positive opens the route screen with no station. For example, arsId "12345" with
		// busRouteId "0" takes the station branch. Null and empty ids are rejected before
		// Integer.valueOf, which throws NumberFormatException on non-numeric text. If neither id
		// is positive, nothing happens.
		if(info.arsId != null && info.arsId.length() > 0 && Integer.valueOf(info.arsId) > 0 && info.busRouteId != null && info.busRouteId.length() > 0 && Integer.valueOf(info.busRouteId) > 0 ) {
			Intent i = new Intent(getActivity(), BusRouteAndPosListActivity.class);
			i.putExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID, info.arsId);
			i.putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_ID, info.busRouteId);
			i.putExtra(BusRouteAndPosListActivity.EXTRA_REGION, info.region);
			i.putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_NAME, title);
			startActivity(i);
			// Slide animation for the new screen, run right after startActivity.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if(info.arsId != null && info.arsId.length() > 0 && Integer.valueOf(info.arsId) > 0) {
			Intent i = new Intent(getActivity(), StationListByUidActivity.class);
			i.putExtra(StationListByUidActivity.EXTRA_ARS_ID, info.arsId);
			i.putExtra(StationListByUidActivity.EXTRA_REGION, info.region);
			i.putExtra(StationListByUidActivity.EXTRA_ST_NM,  title);
			i.putExtra(StationListByUidActivity.EXTRA_STATION_ID,  info.desc);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if(info.busRouteId != null && info.busRouteId.length() > 0 && Integer.valueOf(info.busRouteId) > 0 ) {
			Intent i = new Intent(getActivity(), BusRouteAndPosListActivity.class);
			i.putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_ID, info.busRouteId);
			i.putExtra(BusRouteAndPosListActivity.EXTRA_REGION, info.region);
			i.putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_NAME, title);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * Runs on the reload threads. It opens the database, reads every record and closes the cursor
	 * and database before returning.
	 */
	private ArrayList<BookmarkInfo> getAllBookmark() {
		ArrayList<BookmarkInfo> list = new ArrayList<BookmarkInfo>();
		BookmarkListDbAdapter dbAdapter = new BookmarkListDbAdapter(getActivity());
		dbAdapter.open();
		// The loop reads a row before its first moveToNext, so the cursor returned here must
		// already be on its first row.
		Cursor cursor = dbAdapter.fetchAllRecord();
		if(cursor.getCount() > 0) {
			do {
				if(cursor == null) {
					break;
				}
				BookmarkInfo info = new BookmarkInfo();
				// Columns are read by index 0 to 7, so their order must match the column order of
				// the fetchAllRecord cursor.
				info.id = cursor.getInt(0);
				info.arsId = cursor.getString(1);
				info.busRouteId = cursor.getString(2);
				info.title = cursor.getString(3);
				info.desc = cursor.getString(4);
				info.createTime = cursor.getLong(5);
				info.region = cursor.getInt(6);
				info.name = cursor.getString(7);
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbAdapter.close();
		
		return list;
	}
	
	/**
	 * Binds BookmarkInfo rows to the bookmark_list layout, with a single view type.
	 */
	private class BookmarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<BookmarkInfo> bookmarkList;

		public BookmarkListAdapter(List<BookmarkInfo> list) {
			bookmarkList = list;
		}

        public void setList(List<BookmarkInfo> list) {
            bookmarkList = list;
        }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
			    .inflate(R.layout.bookmark_list, parent, false);
			RecyclerView.ViewHolder vh = new ContentViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position tag is what onItemViewClick later unboxes to find the bookmark.
            holder.itemView.setTag(position);

			onBindContentViewHolder((ContentViewHolder)holder, position);
		}

        private void onBindContentViewHolder(ContentViewHolder holder, int position) {
            BookmarkInfo info = bookmarkList.get(position);

            // Chooses the icon with the same three-way id test as onItemClick. A station-only
            // bookmark gets one icon when region is 1 and another for any other region.
            if(info.arsId != null && info.arsId.length() > 0 && Integer.valueOf(info.arsId) > 0 && info.busRouteId != null && info.busRouteId.length() > 0 && Integer.valueOf(info.busRouteId) > 0 ) {
                holder.bookmarkTypeView.setImageResource(R.drawable.ic_bus);
            } else if(info.arsId != null && info.arsId.length() > 0 && Integer.valueOf(info.arsId) > 0) {
                if(info.region == 1) {
                    holder.bookmarkTypeView.setImageResource(R.drawable.btn_download_pinned);
                } else {
                    holder.bookmarkTypeView.setImageResource(R.drawable.btn_download_progress_full_holo_dark);
                }
            } else if(info.busRouteId != null && info.busRouteId.length() > 0 && Integer.valueOf(info.busRouteId) > 0 ) {
                holder.bookmarkTypeView.setImageResource(R.drawable.ic_bus);
            }

            // Title and desc may hold HTML markup, rendered with Html.fromHtml; a null value shows
            // empty text.
            if(info.title == null) {
                holder.titleView.setText("");
            } else {
                holder.titleView.setText(Html.fromHtml(info.title));
            }
            if(info.desc == null) {
                holder.summaryView.setText("");
            } else {
                holder.summaryView.setText(Html.fromHtml(info.desc));
            }
        }

		@Override
		public int getItemCount() {
			return bookmarkList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		class ContentViewHolder extends RecyclerView.ViewHolder {
			public ImageView bookmarkTypeView = null;
			public TextView titleView = null;
			public TextView summaryView = null;
            /**
             * The drag handle, whose visibility follows the toggle made by onClick.
             */
            public ImageView handlerView = null;
			
			public ContentViewHolder(View itemView) {
				super(itemView);
				bookmarkTypeView = (ImageView)itemView.findViewById(R.id.bookmark_type);
				titleView = (TextView)itemView.findViewById(R.id.title);
				summaryView = (TextView)itemView.findViewById(R.id.summary);
                handlerView = (ImageView)itemView.findViewById(R.id.drag_handle);
			}
		}
	}
}
