/*
 * Binds bookmark rows from an AbstractDataProvider for an advrecyclerview drag manager and
 * forwards row clicks to an optional listener. The provider owns the order: counts, ids and view
 * types are read from it on each call, and a finished drag is handed back through moveItem. The
 * drag handle shows only while mVisibleDragHandler is set, and a drag may start only from a touch
 * inside that visible handle.
 */
package co.kr.belsaza.seoulbus;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.belsaza.seoulbus.info.BookmarkInfo;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

/**
 * Bookmark rows over an AbstractDataProvider. A drag starts only on a visible drag handle and
 * moves the item through the provider. Each row's tag is its position when bound.
 */
public class MyDraggableSwipeableItemAdapter
        extends RecyclerView.Adapter<MyDraggableSwipeableItemAdapter.MyViewHolder>
        implements DraggableItemAdapter<MyDraggableSwipeableItemAdapter.MyViewHolder> {

    public interface EventListener {
        void onItemRemoved(int position);

        void onItemPinned(int position);

        void onItemViewClicked(View v, boolean pinned);
    }

    private AbstractDataProvider mProvider;
    private EventListener mEventListener;
    /**
     * Read at bind time and on each drag check, so a change shows on rows only when they are bound
     * again.
     */
    private boolean mVisibleDragHandler = false;

    /**
     * One listener is shared by every row; it always reports pinned as false and does nothing
     * until a listener is set.
     */
    private View.OnClickListener mItemViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEventListener != null) {
                mEventListener.onItemViewClicked(v, false);
            }
        }
    };

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public ImageView bookmarkTypeView;
        public TextView titleView;
        public TextView summaryView;
        public ImageView handlerView;

        public MyViewHolder(View v) {
            super(v);
            bookmarkTypeView = (ImageView) v.findViewById(R.id.bookmark_type);
            titleView = (TextView) v.findViewById(R.id.title);
            summaryView = (TextView) v.findViewById(R.id.summary);
            handlerView = (ImageView) v.findViewById(R.id.drag_handle);
        }
    }

    public MyDraggableSwipeableItemAdapter(AbstractDataProvider dataProvider) {
        mProvider = dataProvider;
        // the drag and drop manager requires stable ids
        setHasStableIds(true);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setVisibleDragHandler(boolean visible) {
        mVisibleDragHandler = visible;
    }

    public boolean getVisibleDragHandler() {
        return mVisibleDragHandler;
    }

    @Override
    public long getItemId(int position) {
        // Provider ids must stay unique and fixed across moves, since the adapter declares stable
        // ids.
        return mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mProvider.getItem(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_list, parent, false);
        v.setOnClickListener(mItemViewOnClickListener);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Lets a click listener, which receives only the view, look up the row's position as of
        // this bind.
        holder.itemView.setTag(position);

        BookmarkInfo info = (BookmarkInfo) mProvider.getItem(position).getData();
        boolean station = isPositiveId(info.arsId);
        // A route bookmark, with or without a stop, shows the bus; a station bookmark shows its
        // region's icon.
        if (isPositiveId(info.busRouteId)) {
            holder.bookmarkTypeView.setImageResource(R.drawable.ic_bus);
        } else if (station && info.region == 1) {
            holder.bookmarkTypeView.setImageResource(R.drawable.btn_download_pinned);
        } else if (station) {
            holder.bookmarkTypeView.setImageResource(R.drawable.btn_download_progress_full_holo_dark);
        }

        // Titles may carry HTML markup, so "<font color=...>470</font> 시청앞.덕수궁" shows as "470
        // 시청앞.덕수궁"; a null title or desc shows empty.
        holder.titleView.setText(info.title == null ? "" : Html.fromHtml(info.title));
        holder.summaryView.setText(info.desc == null ? "" : Html.fromHtml(info.desc));

        holder.handlerView.setVisibility(mVisibleDragHandler ? View.VISIBLE : View.GONE);
    }

    private static boolean isPositiveId(String id) {
        // Null or empty is false without parsing; "01125" parses to 1125 and is true, "0" is
        // false, and text that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        return id != null && id.length() > 0 && Integer.valueOf(id) > 0;
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        View handle = holder.handlerView;
        // Half-open test of the touch point against the handle's bounds; the flag is checked
        // first, so a hidden handle never starts a drag.
        return mVisibleDragHandler && x >= handle.getLeft() && x < handle.getRight()
                && y >= handle.getTop() && y < handle.getBottom();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        mProvider.moveItem(fromPosition, toPosition);
    }
}
