/*
 * Callback for a completion event, given the player and an index.
 */
package jp.torbetra.nensho;

import java.util.EventListener;

public interface A_OnCompletionListener extends EventListener {
	void onCustomCompletion(final A_CustomPlayer aCustomPlayer, final int index);
}
