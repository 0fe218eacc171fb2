// Stand-in for the Easemob chat SDK (not served by any registry): base of the message bodies.
package com.easemob.chat;

/**
 * 消息内容（这里只有文字 TextMessageBody）
 */
public abstract class MessageBody {
}
