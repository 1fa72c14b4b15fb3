package io.dcloud.common.DHInterface;

/**
 * Marks a class whose members the runtime reaches by reflection.
 */
public interface IReflectAble {
}
