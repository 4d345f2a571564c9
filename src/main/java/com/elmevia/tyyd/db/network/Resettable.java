/*
 * A single no-argument reset method with no result, whose meaning is left to each implementer.
 */
package com.elmevia.tyyd.db.network;

/**
 * 接口:可重置
 * 
 */
public interface Resettable {
	public void reset();
}
