package io.dcloud.common.adapter.ui;

/**
 * Stand-in for the web runtime engine's base of its view containers.
 */
public class AdaContainerFrameItem {
}
