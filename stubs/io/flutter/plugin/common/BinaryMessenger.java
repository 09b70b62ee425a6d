// Stands in for Flutter's BinaryMessenger, its overloads named as the project calls them.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

import messaging.MessageHandler;
import messaging.QueueOptions;
import messaging.Reply;
import queue.TaskQueue;

/**
 * Sends binary messages to Dart and receives them by channel name. Messages travel as the bytes before the
 * buffer's position. A null handler unregisters the channel.
 */
public interface BinaryMessenger {
    TaskQueue makeBackgroundTaskQueue(QueueOptions options);

    void setMessageHandler(String channel, MessageHandler handler);

    void send(String channel, ByteBuffer message);

    void setMessageHandlerOnQueue(String channel, MessageHandler handler, TaskQueue taskQueue);

    void sendWithReply(String channel, ByteBuffer message, Reply reply);
}
