/*
 * One callback, doSomething, with no arguments and no result.
 */
package com.cg.stickynote;

public interface ServiceCallbacks {

	  public void doSomething();
	  
}
