package io.dcloud.common.DHInterface;

/**
 * Stand-in for the web runtime engine's callback.
 */
public interface ICallBack {
	Object onCallBack(int type, Object arg);
}
