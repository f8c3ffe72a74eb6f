/*
 * Abstract ordered item model behind the bookmark list adapter: subclasses supply each item's
 * stable id, view type, text, swipe-pin flag and payload, plus removal, moving and undo.
 */
package co.kr.belsaza.seoulbus;

/**
 * Items of the draggable bookmark list, kept in list order.
 */
public abstract class AbstractDataProvider {

    public static abstract class Data {
        public abstract long getId();

        public abstract boolean isSectionHeader();

        public abstract int getViewType();

        public abstract String getText();

        public abstract void setPinnedToSwipeLeft(boolean pinned);

        public abstract boolean isPinnedToSwipeLeft();

        public abstract int getSwipeReactionType();

        /**
         * Untyped payload; MyDraggableSwipeableItemAdapter casts it to BookmarkInfo, so items fed
         * to that adapter must carry one.
         */
        public abstract Object getData();
    }

    public abstract int getCount();

    public abstract Data getItem(int index);

    public abstract void removeItem(int position);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract int undoLastRemoval();
}
