package com.wellebex.winner.factory.base;

/**
 * A factory of open-API processors, each made by its key.
 */
public abstract class AbstractAPIFactory {

    /** @throws IllegalArgumentException for a key the factory does not know */
    public abstract Object createProcessor(String key) throws IllegalArgumentException;
}
