/*
 * Contract for views reporting whether they can currently be pulled down or up.
 */
package com.telrevik.hugo.android.views.PullableRecyclerView;

public interface Pullable {

	public boolean canPullDown();

	public boolean canPullUp();
}
