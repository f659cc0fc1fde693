/*
 * Declares three screen setup steps: finding views, setting listeners, setting views.
 */
package com.ralrorix.framework.view;

public interface InitViews {

	public void findViews();

	public void setListeners();

	public void setViews();

}
