/*
 * Lets a fragment supply its header info; Tabs asks for it whenever that fragment's page is
 * selected.
 */
package com.welrifen.activity.tabs;

public interface IHeader {
	IHeaderInfo getHeaderInfo();
}
