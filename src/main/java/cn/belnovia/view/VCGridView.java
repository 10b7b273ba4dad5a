package cn.belnovia.view;

/**
 * Holds the listener VoiceSearchActivity implements for its voice command items: a tapped item is
 * reported by its index.
 */
public class VCGridView {

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
