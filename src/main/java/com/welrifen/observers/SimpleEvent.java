/*
 * An event with no observable object and no context.
 */
package com.welrifen.observers;

public class SimpleEvent extends BaseEvent<Object> {
	public SimpleEvent() {
		super(null, null);
	}
}
