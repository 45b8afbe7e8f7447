/*
 * Shows chat messages in a paged RecyclerView, using ChatAdapter's diff callback, view-type
 * constants and holders. Each item's isPersonal flag picks both the cell layout and the holder
 * class. GeneralChatDataSource turns an already loaded list into a PagedList's first page. Later
 * pages are fetched by page number from BoostNotificationsManager on one shared background thread,
 * with results posted back to the main thread. The activity builds a new source for every list
 * update.
 */
package com.melvovio.boost.ui.main.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.boost.R;
import com.melvovio.boost.database.chat_message.ChatMessageList;
import com.melvovio.boost.helpers.OnItemClick;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationsManager;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GeneralChatAdapter extends PagedListAdapter<ChatMessageList, ChatAdapter.BaseMdgHolder> {

    private OnItemClick<ChatMessageList> onItemClick;

    public void setOnItemClick(OnItemClick<ChatMessageList> onItemClick) {
        this.onItemClick = onItemClick;
    }

    protected GeneralChatAdapter() {
        super(ChatAdapter.DIFF);
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessageList item = getItem(position);
        // Personal messages use TYPE_PERSONAL; every other message uses TYPE_REMOTE.
        return item.isPersonal ? ChatAdapter.TYPE_PERSONAL : ChatAdapter.TYPE_REMOTE;
    }

    @NonNull
    @Override
    public ChatAdapter.BaseMdgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(viewType == ChatAdapter.TYPE_PERSONAL ? R.layout.cell_chat_personal : R.layout.cell_chat_remote, parent, false);

        // The same type test picks layout and holder, so they always match: ParentHolder for
        // personal cells, RemoteHolder for the rest.
        return viewType == ChatAdapter.TYPE_PERSONAL ? new ChatAdapter.ParentHolder(view) : new ChatAdapter.RemoteHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatAdapter.BaseMdgHolder holder, int position) {
        // A recycled holder is rebound here and gets a new click listener, replacing the one from
        // its previous item.
        holder.bind(getItem(position));
        // Position is read at click time, since the bound position can go stale; a cell on its
        // way out has none and ignores the click. onItemClick must be set before any click.
        holder.itemView.setOnClickListener((v) -> {
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) onItemClick.onClick(getItem(current));
        });
    }

    /**
     * Posts each runnable to the main looper, so PagedList updates reach the adapter on the UI
     * thread whatever thread fetched them.
     */
    static class MainThreadExecutor implements Executor {
        private Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            mHandler.post(r);
        }
    }

    public static class GeneralChatDataSource extends PageKeyedDataSource<Integer, ChatMessageList> {

        /**
         * Page size in the config; full-page checks use three times this, 45.
         */
        private static int PACKET_SIZE = 15;
        private static final Executor FETCH_EXECUTOR = Executors.newSingleThreadExecutor();
        private List<ChatMessageList> initList;

        /**
         * Built in the constructor and handed by the activity to submitList.
         */
        PagedList<ChatMessageList> pagedList;

        public GeneralChatDataSource(List<ChatMessageList> initList) {
            this.initList = initList;

            // Placeholders are off, so the adapter counts only loaded items.
            PagedList.Config config = new PagedList.Config.Builder().
                    setEnablePlaceholders(false).
                    setPageSize(PACKET_SIZE).
                    build();

            // All data sources share one single-thread executor for page loads.
            pagedList = new PagedList.Builder<>(this, config).
                    setFetchExecutor(FETCH_EXECUTOR).
                    setNotifyExecutor(new GeneralChatAdapter.MainThreadExecutor()).
                    build();
        }

        @Override
        public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, ChatMessageList> callback) {
            // Uses the list passed in as-is; it is not fetched again.
            //last pair: beforePage, nextPage
            callback.onResult(initList, null, initList.size() == (PACKET_SIZE * 3) ? 2 : null);
        }

        @Override
        public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, ChatMessageList> callback) {
            Log.d("DEBUG_PG", "loadBefore: requestedLoadSize: " + params.requestedLoadSize + ", key: " + params.key + " (" + Thread.currentThread().getName() + ") ");

            int page = params.key;
            List<ChatMessageList> msgList = BoostNotificationsManager.getManager().getGeneralMessagesByPage(page);

            // Previous key steps down and stops at page 1: key 3 gives 2, key 1 gives null.
            callback.onResult(msgList, page > 1 ? page - 1 : null);
        }

        @Override
        public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, ChatMessageList> callback) {
            int page = params.key;
            // Runs on FETCH_EXECUTOR's thread, so this blocking fetch stays off the UI thread.
            List<ChatMessageList> msgList = BoostNotificationsManager.getManager().getGeneralMessagesByPage(page);

            //update status for received messages
            for (ChatMessageList msg : msgList) {
                // Only this page's status-202 messages are updated, through the manager; the
                // loaded objects keep their old status value.
                if (msg.status == 202) {
                    BoostNotificationsManager.getManager().updateGeneralMessageStatus(msg.remoteMsgId, 2);
                }
            }

            // A full page (45, as the first one) means more may follow, so 45 items lead to
            // page + 1. A shorter or empty page ends paging.
            callback.onResult(msgList, msgList.size() == PACKET_SIZE * 3 ? page + 1 : null);
        }
    }
}
