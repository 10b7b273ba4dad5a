// Stand-in for the iFlytek speech SDK's InitListener: told when a recognizer or synthesizer is
// ready (code ErrorCode.SUCCESS).
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
