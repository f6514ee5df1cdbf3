/*
 * Receives messages from the push SDK service it extends and passes their text content to
 * MessageDispatcher. Every override calls the superclass first; command messages stop there, while
 * app and data messages are then dispatched. The app message path gives dispatch the application
 * context, while the data message path gives that to the superclass and the received context to
 * dispatch.
 */
package lorroza.listenbooks.android.service;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

import lorroza.listenbooks.android.MessageDispatcher;

public class PushMessageService extends PushService {
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);

    }



    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        String content= appMessage.getContent();
        MessageDispatcher.dispatch(context.getApplicationContext(),content);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        MessageDispatcher.dispatch(context,sptDataMessage.getContent());


    }
}
