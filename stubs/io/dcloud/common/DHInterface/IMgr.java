package io.dcloud.common.DHInterface;

/**
 * Stand-in for the web runtime engine's manager kinds.
 */
public interface IMgr {
	enum MgrType {
		WindowMgr, FeatureMgr
	}
}
