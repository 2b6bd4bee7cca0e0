/*
 * A reactive Action that, when it runs, calls VoipLongPoll.onPollFinished with the poll it was
 * built for.
 */
package com.vk.voip;

import io.reactivex.functions.Action;

final class PollAction implements Action {
	final VoipLongPoll poll;

	PollAction(VoipLongPoll poll) {
		this.poll = poll;
	}

	public final void run() {
		VoipLongPoll.onPollFinished(this.poll);
	}
}
