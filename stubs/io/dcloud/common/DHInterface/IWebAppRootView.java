package io.dcloud.common.DHInterface;

/**
 * Stand-in for the web runtime engine's root view of an app.
 */
public interface IWebAppRootView {
}
