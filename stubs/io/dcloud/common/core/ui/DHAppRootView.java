package io.dcloud.common.core.ui;

import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.adapter.ui.AdaContainerFrameItem;

/**
 * Stand-in for the web runtime engine's root view of an app: its first page counts as launched.
 */
public class DHAppRootView extends AdaContainerFrameItem implements IWebAppRootView {

	public boolean currentWebViewIsLaunch() {
		return true;
	}
}
