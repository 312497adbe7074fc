/*
 * Declares a single method by which implementers expose a View.
 */
package com.torvenex.android.util;

import android.view.View;

public interface IRefreshable {

	public abstract View getViewParent();

}
