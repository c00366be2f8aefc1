/*
 * Pairs two EntityResponse channels in one Serializable object; the constructor sets both public
 * fields.
 */
package it.called.android.models;

import java.io.Serializable;

public class TwoChannels extends CalledModel implements Serializable {

	public EntityResponse mChannel1;
	public EntityResponse mChannel2;
	
	public TwoChannels(EntityResponse channel1, EntityResponse channel2) {
		mChannel1 = channel1;
		mChannel2 = channel2;
	}
}
