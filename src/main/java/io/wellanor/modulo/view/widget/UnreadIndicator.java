package io.wellanor.modulo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.wellanor.modulo.event.LocalCacheEvent;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.realm.MessageDataCache;

/**
 * A badge with the number of unread messages, hidden at 0. Without a conversation it counts all
 * unread messages; with one, the unread messages of every other conversation. It refreshes itself
 * on each cache update while attached.
 */
public class UnreadIndicator extends AppCompatTextView {

    private Conversation mConversation;

    public UnreadIndicator(Context context) {
        super(context);
    }

    public UnreadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnreadIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    public void refresh() {
        MessageDataCache cache = MessageDataCache.getInstance();
        int count = mConversation == null
                ? cache.getUnreadMessageCount()
                : cache.getBackgroundUnreadMessageCount(mConversation);

        // Capped at two digits, as the conversation rows do.
        setText(String.valueOf(Math.min(count, 99)));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocalCacheEvent event) {
        refresh();
    }
}
