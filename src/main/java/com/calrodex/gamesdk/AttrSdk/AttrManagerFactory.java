/*
 * Builds the attribution manager that AttrSdk installs, returning a new AttrManager on each call.
 */
package com.calrodex.gamesdk.AttrSdk;

public class AttrManagerFactory implements IAttrManagerFactory {
    public IAttrManager createManager() {
        return new AttrManager();
    }
}
