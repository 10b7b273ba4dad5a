package cn.belnovia.model.index;

import android.view.View;

import com.easemob.chat.EMMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class IMVoice implements Comparable {

	private EMMessage message;
	private boolean isPlayed;
	private int position;

	/**
	 * Static and shared by every instance, keyed by message id. A view is held weakly, so a closed
	 * screen's views can go; setPlayed removes the entry.
	 */
	public static Map<String, WeakReference<View>> views = new HashMap<String, WeakReference<View>>();

	public IMVoice(EMMessage message, View v, boolean isPlayed, int position) {
		this.message = message;
		this.isPlayed = isPlayed;
		this.position = position;
		// Registers the view when the object is built. Building a second instance with the same
		// message id replaces the earlier view.
		views.put(message.getMsgId(), new WeakReference<View>(v));
	}

	/**
	 * @return the message
	 */
	public EMMessage getMessage() {
		return message;
	}

	/**
	 * @return 返回 message 的Id
	 */
	public String getMsgId() {
		return message.getMsgId();
	}

	/**
	 * @return 返回 message 的时间
	 */
	public long getMsgTime() {
		return message.getMsgTime();
	}

	/**
	 * @return the view of the given message
	 */
	public View getView(String msgId) {
		WeakReference<View> view = views.get(msgId);
		return view == null ? null : view.get();
	}

	/**
	 * @param msgId
	 *            the message id
	 * @param view
	 *            the view to set
	 */
	public void setView(String msgId, View view) {
		views.put(msgId, new WeakReference<View>(view));
	}

	/**
	 * @return the isPlayed
	 */
	public boolean isPlayed() {
		return isPlayed;
	}

	/**
	 * @param isPlayed
	 *            the isPlayed to set
	 */
	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
		// Removes the view whether the flag is set true or false.
		views.remove(this.getMsgId());
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The msgId must still have a registered view that its screen still holds, because get
	 * returns null after setPlayed has removed it.
	 */
	public static void performClick(String msgId) {
		views.get(msgId).get().performClick();
	}

	@Override
	public String toString() {
		return this.getMsgId();
	}

	@Override
	public int compareTo(Object another) {
		// Orders by message time, oldest first. Equal times return 0 even when the ids differ,
		// while equals compares ids.
		return this.getMsgTime() > ((IMVoice) another).getMsgTime() ? 1 : this
				.getMsgTime() == ((IMVoice) another).getMsgTime() ? 0 : -1;
	}

	@Override
	public boolean equals(Object o) {
		// o must be an IMVoice. Objects with the same message id are equal whatever their position
		// or played flag.
		return this.getMsgId().equals(((IMVoice) o).getMsgId());
	}

}
