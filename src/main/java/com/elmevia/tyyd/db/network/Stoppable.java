package com.elmevia.tyyd.db.network;

/**
 * 能够中止的对象，需要实现它
 * 
 */
public interface Stoppable {
	/**
	 * 中止
	 */
	public void stop();
}
