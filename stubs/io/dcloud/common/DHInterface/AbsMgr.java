package io.dcloud.common.DHInterface;

/**
 * Stand-in for the web runtime engine's manager base: it answers events by manager kind.
 */
public abstract class AbsMgr implements IMgr {
	public abstract Object processEvent(IMgr.MgrType type, int event, Object arg);
}
