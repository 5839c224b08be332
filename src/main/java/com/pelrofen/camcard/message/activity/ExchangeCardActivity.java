/*
 * A screen that lists card-exchange requests in a vertical RecyclerView, with one
 * ExchangeStatusView per entry in cards. It posts a LoadExchangeCardsTask to MessageCenter on
 * every resume and whenever a row reports a change. The activity passes itself as the rows'
 * listener, so an agree that returns 2 reloads the list. It also provides a comparator that orders
 * requests by numeric exchange_status and a decoration that spaces every row except the first.
 */
package com.pelrofen.camcard.message.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.message.ExchangeStatusView;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;

import executor.MessageCenter;
import model.ExchangeItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class ExchangeCardActivity extends ActionBarActivity implements ExchangeStatusView.OnExchangeChangedListener {

    /**
     * The adapter reads this list directly for its count and for each bound row.
     */
    ArrayList<RequestExchangeCardMsg> cards = new ArrayList<>();

    RecyclerView recyclerView;

    LinearLayout emptyView;

    ExchangeAdapter adapter;

    /**
     * Used by SpaceDecoration as the adapter position of the first row.
     */
    public static final int DEFAULT_VALUE = 0;

    HashMap<String, ExchangeItem> itemsById = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_exchange_card);
        recyclerView = findViewById(R.id.rv_exchange_card);
        emptyView = findViewById(R.id.ll_exchange_list_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExchangeAdapter(this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceDecoration());
        LogAgent.pageView("CCCardExchangeList_OS");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, so requests changed elsewhere
        // appear.
        MessageCenter.getInstance().post(new LoadExchangeCardsTask(ExchangeCardActivity.this));
    }

    @Override
    public void onExchangeChanged() {
        // Called by a row after its exchange task returns 2; it starts the same reload as
        // onResume.
        MessageCenter.getInstance().post(new LoadExchangeCardsTask(ExchangeCardActivity.this));
    }

    final class ExchangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ExchangeStatusView.OnExchangeChangedListener listener;
        private Activity context;

        public ExchangeAdapter(Activity context, ExchangeStatusView.OnExchangeChangedListener listener) {
            super();
            this.context = context;
            this.listener = listener;
        }

        final class ExchangeViewHolder extends RecyclerView.ViewHolder {
            public ExchangeStatusView statusView;
            public ExchangeViewHolder(ExchangeStatusView view) {
                super(view);
                statusView = view;
            }
        }


        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ExchangeViewHolder viewHolder = (ExchangeViewHolder) holder;
            viewHolder.statusView.setInfo(cards.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is ignored because the list has one row kind. Each new row gets this
            // activity as its listener and a fixed page id for action logging.
            ExchangeStatusView view = new ExchangeStatusView(context, listener);
            view.setPageId("CCCardExchangeList_OS");
            return new ExchangeViewHolder(view);
        }

    }

    /**
     * Orders by exchange_status as an integer, treating an empty status as 3. For example, "1", ""
     * and "0" sort as "0", "1", "". A non-empty, non-numeric status makes parseInt throw
     * NumberFormatException.
     */
    final class ExchangeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            RequestExchangeCardMsg lhs = (RequestExchangeCardMsg) o1;
            RequestExchangeCardMsg rhs = (RequestExchangeCardMsg) o2;
            int left, right;
            if (TextUtils.isEmpty(lhs.exchange_status)) {
                left = 3;
            } else {
                left = Integer.parseInt(lhs.exchange_status);
            }
            if (TextUtils.isEmpty(rhs.exchange_status)) {
                right = 3;
            } else {
                right = Integer.parseInt(rhs.exchange_status);
            }
            if(left < right) {
                return -1;
            } else if(left > right) {
                return 1;
            }
            return 0;
        }
    }

    public class SpaceDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 35;//pixel

        public SpaceDecoration() {
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Position 0 gets no top offset. Every other row, including a view whose position
            // reports -1 during removal, gets the 35 pixel gap.
            if (parent.getChildAdapterPosition(view) != DEFAULT_VALUE) {
                outRect.top = spacing;
            }
        }
    }


}
