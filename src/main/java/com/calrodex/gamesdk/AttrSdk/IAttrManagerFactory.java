package com.calrodex.gamesdk.AttrSdk;

/**
 * IAttrManagerFactory - 工厂接口
 */
public interface IAttrManagerFactory {
}
