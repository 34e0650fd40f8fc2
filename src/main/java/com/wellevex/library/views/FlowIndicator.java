/*
 * Contract for an indicator that attaches to a ViewFlow and follows its scrolling, in addition to
 * view-switch callbacks.
 */
package com.wellevex.library.views;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
