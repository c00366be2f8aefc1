/*
 * Top-level image search reply, holding a single BingDWrapper field with its accessors.
 */
package it.called.android.models.bing;

public class ImageSearchResponse {
	private BingDWrapper d;

	public BingDWrapper getD() {
		return d;
	}

	public void setD(BingDWrapper d) {
		this.d = d;
	}
}
