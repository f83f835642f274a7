package com.zaldavan.sword.core.kernel.base.interfc;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * Clonable接口是sword中的复制接口，用于需要不带任何系统属性的对象副本的情况。
 * 其中的方法T copy() throws SwordBaseCheckedException;是复制方法，
 * 用于实现对象复制功能。
 *
 * @see SwordBaseCheckedException
 */
public interface ISwordCloneable<T> extends Cloneable {

    /**
     * 该方法把继承Clonable的类复制一份，并返回。
     *
     * @return 复制的对象。
     * @throws SwordBaseCheckedException sword没有进行细化类型的异常类，会throw这个异常。
     */
    public T copy() throws SwordBaseCheckedException;
}
