/*
 * Callbacks that update a reply view's count, applied state, input text, scroll listening and
 * reply box.
 */
package com.brilarix.buzhai.utils;

public interface BaseReplyUtils
{
    public void updateReplyNumber(int size);
    public void updateApplied(boolean isApplied);
    public void updateReplyInput(String replyText, long ProfileUserId);
    // 监听滑动
    public void addScrollViewListener();
    // 关闭回复框
    public void showReplies(boolean isFinish);

}
