// Stand-in for the Easemob chat SDK's VoiceMessageBody: a voice note's local file, its length in
// seconds and, once uploaded, its remote address.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

	String localUrl;
	String remoteUrl;
	int length;

	public VoiceMessageBody(File voiceFile, int length) {
		this.localUrl = voiceFile == null ? null : voiceFile.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public int getLength() {
		return length;
	}
}
