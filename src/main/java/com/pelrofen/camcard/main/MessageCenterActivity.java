package com.pelrofen.camcard.main;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.main.fragments.MessageCenterFragment;
import com.pelrofen.camcard.message.entity.MessageCountEvent;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.MessageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The title shows the unread total of chat messages, notices and notifications. It is refreshed by
 * EventBus events and by changes to message or contact data.
 */
public class MessageCenterActivity extends ActionBarActivity {

    private MessageObserver contactObserver;
    private MessageObserver cardObserver;

    /**
     * A total of zero shows the bare title. For example, 2 messages, 1 notice and 0 notifications
     * give the title followed by "(3)".
     */
    private void updateTitle() {
        int totalCount = ChatHelper.countUnreadMessages(this, false) + MessageUtil.getUnreadCount(this) + ChatHelper.countUnreadNotifications(this, false);
        if (totalCount > 0) {
            setTitle(getString(R.string.cc_660_msgcenter_msg_tab) + "(" + totalCount + ")");
        } else {
            setTitle(R.string.cc_660_msgcenter_msg_tab);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events keep updating the title
        // while the activity is stopped.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_message_center);
        MessageCenterFragment fragment = new MessageCenterFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Handler is created on the main thread, so onChange and updateTitle run there.
        // Passing true also reports changes to descendant URIs.
        contactObserver = new MessageObserver(new Handler());
        getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, contactObserver);
        cardObserver = new MessageObserver(new Handler());
        getContentResolver().registerContentObserver(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, true, cardObserver);
    }

    /**
     * MAIN thread mode is used because updateTitle sets the action bar title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMessageCount(MessageCountEvent event) {
        updateTitle();
    }

    class MessageObserver extends ContentObserver {
        public MessageObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean update) {
            // Any change, whatever its URI, recounts all three sources.
            updateTitle();
        }
    }
}
