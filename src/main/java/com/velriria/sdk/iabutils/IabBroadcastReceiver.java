/*
 * Adapts an Android BroadcastReceiver to a one-method callback. onReceive ignores both the context
 * and the intent and only signals the listener, which is fixed at construction.
 */
package com.velriria.sdk.iabutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that forwards every received broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface BroadcastListener {
		public void onBroadcastReceived();
	}
	private final BroadcastListener listener;
	public IabBroadcastReceiver(final BroadcastListener listener) {
		this.listener = listener;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A null listener makes each broadcast a no-op instead of raising a NullPointerException.
		if (listener != null) {
			listener.onBroadcastReceived();
		}
	}
}
