/*
 * Declares one method through which an implementer hands back a View.
 */
package com.torvenex.android.util;

import android.view.View;

public interface IViewable {
	public View getViewParent();	
}
