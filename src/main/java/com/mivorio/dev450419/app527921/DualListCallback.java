/*
 * Callback that receives both the radio list and the favourites list in a single call whenever
 * they change.
 */
package com.mivorio.dev450419.app527921;

import java.util.List;

public interface DualListCallback 
{
	void onListsChanged(List radioItems, List favouritstItems);
}
