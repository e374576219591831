/*
 * Runnable that applies one layer type to a SlidingMenu's content and menu views, and to its
 * secondary menu when one exists, after logging whether the type is hardware. The layer type is
 * fixed when the runnable is built.
 */
package com.slidingmenu.lib;

import android.util.Log;
import android.view.View;

class LayerTypeUpdater implements Runnable {

		private final int layerType;
		final SlidingMenu slidingMenu;

		LayerTypeUpdater(final SlidingMenu slidingMenu, final int layerType) {
			this.slidingMenu = slidingMenu;
			this.layerType = layerType;
		}
		
		@Override
		public void run() {
			Log.v("SlidingMenu", "changing layerType. hardware? " + (layerType == View.LAYER_TYPE_HARDWARE));
			slidingMenu.getContent().setLayerType(layerType, null);
			slidingMenu.getMenu().setLayerType(layerType, null);
			if (slidingMenu.getSecondaryMenu() != null)
				slidingMenu.getSecondaryMenu().setLayerType(layerType, null);
		}

	}
