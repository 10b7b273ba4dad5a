// Stand-in for the iFlytek speech SDK's SynthesizerListener: the events of speaking a text
// (onCompleted gets null when it went well).
package com.iflytek.cloud;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onBufferProgress(int progress, int beginPos, int endPos, String info);

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int progress, int beginPos, int endPos);

	void onCompleted(SpeechError error);
}
