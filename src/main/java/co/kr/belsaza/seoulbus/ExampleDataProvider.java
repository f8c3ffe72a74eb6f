/*
 * Wraps a list of bookmarks as swipeable, draggable list rows, keeping a row list in the same
 * order as the caller's bookmark list. Moving a row rewrites the moved bookmark's createTime so it
 * falls between its new neighbours, saves it through the database adapter, then reorders both
 * lists. Removal keeps the last removed row and its index so that one undo can put it back.
 */
package co.kr.belsaza.seoulbus;

import android.content.Context;

import co.kr.belsaza.seoulbus.db.BookmarkListDbAdapter;
import co.kr.belsaza.seoulbus.info.BookmarkInfo;

import java.util.LinkedList;
import java.util.List;

public class ExampleDataProvider extends AbstractDataProvider {
	private Context mContext;


	/**
	 * The caller's own list object, which moveItem reorders in step with mData.
	 */
	private List<BookmarkInfo> mBookmarkData;
	/**
	 * One row per bookmark in the same order; ids are the starting indexes, so they stay fixed
	 * after moves.
	 */
	private List<ConcreteData> mData;
    private ConcreteData mLastRemovedData;
    /**
     * -1 means no position is saved, so undo appends at the end.
     */
    private int mLastRemovedPosition = -1;

    public ExampleDataProvider(Context context, List<BookmarkInfo> bookmarkList) {
    	this.mContext = context;

    	this.mBookmarkData = bookmarkList;


        mData = new LinkedList<ConcreteData>();
        for (int i = 0; i < bookmarkList.size(); i++) {
            // Read before the add, so ids run 0, 1, 2 and so on.
            final long id = mData.size();
            BookmarkInfo bookmarkInfo = bookmarkList.get(i);
            final int viewType = 0;
            // swipe reaction flags for the swipe manager
            final int swipeReaction = 131074;

            mData.add(new ConcreteData(id, viewType, bookmarkInfo, swipeReaction));
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Data getItem(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData != null) {
            int insertedPosition;
            // Rows removed since then can leave the saved index out of range, e.g. saved 5 with 3
            // rows left inserts at 3.
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }

            mData.add(insertedPosition, mLastRemovedData);

            // Clearing both allows one undo per removal; a second call returns -1.
            mLastRemovedData = null;
            mLastRemovedPosition = -1;

            return insertedPosition;
        } else {
            return -1;
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
			return;
		}

    	// Both are read before any list changes, so toInfo is the row now at the target index.
    	BookmarkInfo toInfo = (BookmarkInfo)mData.get(toPosition).getData();
		BookmarkInfo fromInfo = (BookmarkInfo)mData.get(fromPosition).getData();

		long toCalcTime;

		// Halving the first row's time gives a smaller value for positive times, e.g. 1000 becomes
		// 500.
		if(toPosition == 0) {
			toCalcTime = toInfo.createTime/2;
		} else if(toPosition == (mData.size()-1)){
			// At the end, the new time lies between the last row's time and the current time.
			long adjustTime = System.currentTimeMillis();
			toCalcTime = (toInfo.createTime + adjustTime)/2;
		} else {
			// Moving down uses the row below the target and moving up uses the row above, e.g.
			// times 100 and 200 give 150.
			if(fromPosition < toPosition) {
				BookmarkInfo nextToInfo = (BookmarkInfo)mData.get(toPosition+1).getData();
				toCalcTime = (toInfo.createTime + nextToInfo.createTime)/2;
			} else {
				BookmarkInfo preToInfo = (BookmarkInfo)mData.get(toPosition-1).getData();
				toCalcTime = (toInfo.createTime + preToInfo.createTime)/2;
			}
		}

		fromInfo.createTime = toCalcTime;

		// The new time is saved before the lists are reordered, with the adapter opened and closed
		// for each move.
		BookmarkListDbAdapter bookmarkAdapter = new BookmarkListDbAdapter(mContext);

		bookmarkAdapter.open();
		bookmarkAdapter.updateRecord(fromInfo);
		bookmarkAdapter.close();

        final ConcreteData item = mData.remove(fromPosition);
		final BookmarkInfo bookmarkItem = mBookmarkData.remove(fromPosition);

        mData.add(toPosition, item);
        mBookmarkData.add(toPosition, bookmarkItem);
        // Indexes shift after a move, so a saved removal position is dropped and undo appends at
        // the end.
        mLastRemovedPosition = -1;
    }

    @Override
    public void removeItem(int position) {
        //noinspection UnnecessaryLocalVariable
        final ConcreteData removedItem = mData.remove(position);

        // Only the latest removal is kept, so an earlier one can no longer be undone.
        mLastRemovedData = removedItem;
        mLastRemovedPosition = position;
    }

    /**
     * Row holding one bookmark, with a fixed id, view type and swipe flags; only the pinned flag
     * changes.
     */
    public static final class ConcreteData extends Data {

        private final long mId;
        private final int mViewType;
        private final BookmarkInfo mBookmarkInfo;
        private final int mSwipeReaction;

        private boolean mPinnedToSwipeLeft;

        ConcreteData(long id, int viewType, BookmarkInfo info, int swipeReaction) {
            mId = id;
            mViewType = viewType;
            mBookmarkInfo = info;
            mSwipeReaction = swipeReaction;
        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public int getSwipeReactionType() {
            return mSwipeReaction;
        }

        @Override
        public String getText() {
            // Text is always empty; the bookmark itself is returned by getData.
            return "";
        }

        @Override
        public void setPinnedToSwipeLeft(boolean pinedToSwipeLeft) {
            mPinnedToSwipeLeft = pinedToSwipeLeft;
        }

        @Override
        public boolean isPinnedToSwipeLeft() {
            return mPinnedToSwipeLeft;
        }

		@Override
		public Object getData() {
			return mBookmarkInfo;
		}
    }
}
