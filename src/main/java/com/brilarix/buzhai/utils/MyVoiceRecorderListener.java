/*
 * Receives recording events: start, elapsed seconds while recording, and the finished file path
 * with whole seconds.
 */
package com.brilarix.buzhai.utils;

public interface MyVoiceRecorderListener {
    
    void onStart();
    void onProgress(float second);
    void onComplete(String filename,int second);

}
